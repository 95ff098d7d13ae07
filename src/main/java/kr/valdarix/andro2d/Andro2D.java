package kr.valdarix.andro2d;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Button;
import kr.valdarix.andro2d.drawable.Layer;
import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.texture.Texture;
import kr.valdarix.andro2d.event.SceneEventListener;
import kr.valdarix.andro2d.media.MediaPlayer;
import kr.valdarix.andro2d.opengl.Camera;
import kr.valdarix.andro2d.opengl.GLHelper;

/**
 * Base activity of an engine screen. Its content view is a GLSurfaceView rendered by this
 * activity: the scene is laid out in camera coordinates and stretched over the surface. Resources
 * and the scene are loaded on the first surface creation, touches go to the scene's buttons
 * first and then to its listeners.
 */
public abstract class Andro2D extends Activity implements SceneEventListener, GLSurfaceView.Renderer,
        View.OnTouchListener {

    private final A2LifeCycleManager lifeCycleManager = new A2LifeCycleManager();
    private GLSurfaceView surfaceView;
    private Camera camera;
    // Loaded on the GL thread, read on the touch thread.
    private volatile Scene scene;

    protected abstract Camera onLoadCamera();

    protected abstract Scene onLoadScene();

    /**
     * Runs once on the first surface creation, before onLoadScene; textures built here may read
     * GLHelper.getMaximumTextureSize().
     */
    protected void onLoadResources() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaPlayer then follows this activity's resume, pause and destroy through the manager.
        lifeCycleManager.addLifeCycle(MediaPlayer.getInstance());
        // Loaded before the surface exists, since the projection and the touch scale read the
        // camera.
        camera = onLoadCamera();
        surfaceView = new GLSurfaceView(this);
        // Keeps the textures' ids valid over a pause, as their reload assumes.
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.setRenderer(this);
        surfaceView.setOnTouchListener(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        lifeCycleManager.onResume();
    }

    @Override
    protected void onPause() {
        // Pause runs in the reverse order of onResume: the manager first, then the surface, then
        // the activity.
        lifeCycleManager.onPause();
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lifeCycleManager.onDispose();
        super.onDestroy();
    }

    /** The camera's width. */
    public int getWidth() {
        return camera.getWidth();
    }

    /** The camera's height. */
    public int getHeight() {
        return camera.getHeight();
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * The touch's x in camera coordinates.
     */
    public int getTouchEventX(Scene scene, MotionEvent event) {
        return scene.getTouchEventX(event);
    }

    /**
     * The touch's y in camera coordinates.
     */
    public int getTouchEventY(Scene scene, MotionEvent event) {
        return scene.getTouchEventY(event);
    }

    @Override
    public boolean onSceneTouchEvent(Scene scene, MotionEvent event) {
        return false;
    }

    /**
     * Buttons get the touch first, the top layer's before the background layer's; if none takes
     * it, the scene's listeners in turn until one returns true. Always true once a scene is
     * loaded, so the view keeps sending the rest of each gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Read once into a local: the volatile field may be set on the GL thread meanwhile.
        Scene scene = this.scene;
        if (scene == null) {
            return false;
        }
        int x = getTouchEventX(scene, event);
        int y = getTouchEventY(scene, event);
        // The second layer is asked only when no top-layer button took the touch.
        boolean taken = touchButtons(scene.getTopLayer(), scene, event, x, y)
                || touchButtons(scene.getBackgroundLayer(), scene, event, x, y);
        for (SceneEventListener listener : scene.getEventListeners()) {
            if (taken) {
                break;
            }
            taken = listener.onSceneTouchEvent(scene, event);
        }
        // True even when nothing took the touch.
        return true;
    }

    private boolean touchButtons(Layer layer, Scene scene, MotionEvent event, int x, int y) {
        boolean taken = false;
        for (Shape shape : layer.getShapes()) {
            if (shape instanceof Button) {
                // |= rather than ||: every button in the layer sees every event, so each clears
                // its own press state on release.
                taken |= ((Button) shape).onTouchEvent(scene, event, x, y);
            }
        }
        return taken;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLHelper.init(gl);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Source factor GL_ONE because bitmaps are uploaded premultiplied, as drawQuad's alpha
        // assumes.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glClearColor(0f, 0f, 0f, 1f);

        // A later creation (the context is kept over a pause) reloads the textures with their ids.
        boolean reload = scene != null;
        if (!reload) {
            onLoadResources();
            scene = onLoadScene();
        }
        // Compared by identity, so a texture shared by several shapes or button states is loaded
        // only once.
        Set<Texture> textures = Collections.newSetFromMap(new IdentityHashMap<Texture, Boolean>());
        // Only shapes already in a layer are loaded here; ones added later load on their first
        // draw.
        for (Layer layer : new Layer[] { scene.getBackgroundLayer(), scene.getTopLayer() }) {
            for (Shape shape : layer.getShapes()) {
                textures.addAll(shape.getTextures());
            }
        }
        for (Texture texture : textures) {
            texture.loadTexture(gl, reload);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (scene != null) {
            // Camera units per surface pixel: a 720-wide camera on a 1080-pixel surface gives
            // 0.667, so a touch at x = 540 lands at 360.
            scene.setTouchScale((float) camera.getWidth() / width, (float) camera.getHeight() / height);
        }
        gl.glViewport(0, 0, width, height);
    }

    /**
     * Projects the camera onto the surface (y grows downwards) and draws the background layer,
     * then the top layer.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top is 0 and bottom is the camera's height, so y grows downwards as in touch
        // coordinates.
        gl.glOrthof(0, camera.getWidth(), camera.getHeight(), 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        Scene scene = this.scene;
        if (scene == null) {
            return;
        }
        for (Shape shape : scene.getBackgroundLayer().getShapes()) {
            shape.onDraw(gl);
        }
        for (Shape shape : scene.getTopLayer().getShapes()) {
            shape.onDraw(gl);
        }
    }
}
