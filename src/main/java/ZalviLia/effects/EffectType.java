/*
 * Effects with one shader program each; ordinals index ShaderEffects' per-effect arrays.
 */
package ZalviLia.effects;

public enum EffectType {
    TEXTURE_DISPLACEMENT,
    PLASMA,
    SPOT_CIRCLE,
    BUMP,
    BLUR,
    VORONOI
}
