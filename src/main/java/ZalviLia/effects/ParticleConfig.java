package ZalviLia.effects;

import java.awt.Color;

/**
 * Settings of a ParticleSystem: particle count, spawn spread, start depth, sprite size and colour.
 */
public final class ParticleConfig
{
	public int count = 256;
	public int spread = 512;
	public int depth = 256;
	public float size = 8.0f;
	public Color color = Color.WHITE;
	public int textureWidth = 64;
	public int textureHeight = 64;
}
