/*
 * Animates particles that move toward the viewer: update lowers each particle's depth by its
 * speed, respawns it at a random offset, projects it and derives its opacity. draw then renders
 * each particle from those arrays with one texture and display list. The config, the texture, the
 * display list and every array of at least config.count entries must be set first, and update runs
 * before draw.
 */
package ZalviLia.effects;

import com.sun.opengl.util.BufferUtil;
import com.sun.opengl.util.texture.Texture;

import javax.media.opengl.GL;

import ZalviLia.util.RandomUtil;

public final class ParticleSystem
{
	// buffer is allocated but not kept
	{
		BufferUtil.newFloatBuffer(20480);
	}

	// configuration
	public Texture texture = null;
	public ParticleConfig config = null;
	public int displayList = 0;

	// state
	public float dx[] = null;
	public float dy[] = null;
	public float life[] = null;
	public float speed[] = null;
	public float projX[] = null;
	public float projY[] = null;
	public float alpha[] = null;
	public float offsetX = 0.0f, offsetY = 0.0f;
	public float originX = 0.0f, originY = 0.0f;
	public float driftStep = 0.4f;

	public final void update()
	{
		for (int i = config.count; --i >= 0;)
		{
			life[i] -= speed[i];
			// Respawning below 16 keeps each divisor in the projection at 16 or more, provided
			// config.depth is at least 16.
			if (life[i] < 16.0f)
			{
				// Subtracting half the spread centers offsets on zero; spread 64 gives offsets
				// around −32 to 32.
				dx[i] = RandomUtil.nextInt(0, config.spread) - (config.spread >> 1);
				dy[i] = RandomUtil.nextInt(0, config.spread) - (config.spread >> 1);
				life[i] = config.depth;
				speed[i] = RandomUtil.nextInt(4, 12);
			}
		}

		for (int i = config.count; --i >= 0;)
		{
			projX[i] = dx[i] * 256.0f / life[i];
			projY[i] = dy[i] * 256.0f / life[i];
			// Alpha grows from 0 at respawn toward 1 as depth shrinks; depth 256 with life 64
			// gives 0.75.
			alpha[i] = (float) (config.depth - life[i]) / (float) config.depth;
		}
	}

	public final void draw(GL gl, int themeWidth, int themeHeight)
	{
		float r = config.color.getRed() / 255.0f;
		float g = config.color.getGreen() / 255.0f;
		float b = config.color.getBlue() / 255.0f;

		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL.GL_GREATER, 0.0f);
		gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);

		texture.bind();
		texture.enable();
		for (int i = config.count; --i >= 0;)
		{
			float x = projX[i] / 1.5f + offsetX + themeWidth / 2.0f;
			float y = projY[i] / 1.5f + offsetY + themeHeight / 2.0f;
			float scale = alpha[i] * config.size;
			float alphaAgg = alpha[i];

			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0.0f);
			gl.glScalef(scale, scale, 0.0f);
			// Color is multiplied by alpha because the blend uses GL_ONE as the source factor.
			gl.glColor4f(r * alphaAgg, g * alphaAgg, b * alphaAgg, alphaAgg);
			gl.glCallList(displayList);
			gl.glPopMatrix();
		}
		texture.disable();

		gl.glDisable(GL.GL_ALPHA_TEST);
		gl.glDisable(GL.GL_BLEND);
	}
}
