package ZalviLia.preferences;

/** Different options for how things can be rendered in the application.
 */
public enum RendererType
{
	/** Renderer using Java2D. */
	JAVA2D_RENDERER,

	/** Renderer using OpenGL. */
	OPENGL_RENDERER,

	/** Dummy renderer. */
	DUMMY_RENDERER;
}
