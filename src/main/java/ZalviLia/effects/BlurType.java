/*
 * Blur directions; ShaderEffects.drawBlur turns each into the blur program's state value.
 */
package ZalviLia.effects;

public enum BlurType {
    HORIZONTAL_BLUR,
    VERTICAL_BLUR,
    FULL_BLUR
}
