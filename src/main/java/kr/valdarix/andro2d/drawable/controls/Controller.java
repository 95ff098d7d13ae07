/*
 * Declares the five-way direction a controller reports through getDirection.
 */
package kr.valdarix.andro2d.drawable.controls;

public interface Controller {

    enum Direction {
        CENTER, LEFT, RIGHT, UP, DOWN
    }

    Direction getDirection();
}
