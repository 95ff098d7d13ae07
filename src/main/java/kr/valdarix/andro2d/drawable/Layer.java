package kr.valdarix.andro2d.drawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shapes drawn in the order they were added.
 */
public class Layer {

	// Shapes may be added from the touch thread while the GL thread draws.
	private final List<Shape> shapes = new CopyOnWriteArrayList<Shape>();

	public void add(Shape shape) {
		// Appended, so it is drawn after, and over, every earlier shape.
		shapes.add(shape);
	}

	public List<Shape> getShapes() {
		return shapes;
	}
}
