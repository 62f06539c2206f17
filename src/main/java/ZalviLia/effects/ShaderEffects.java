/*
 * Compiles one GLSL program per EffectType and drives each effect through a set-up, advance, draw
 * cycle. A start or set call resets that effect's timer and inputs, the advance call adds a fixed
 * step once per frame, and the draw call binds the program, pushes the uniforms and draws a quad
 * before unbinding. Per-effect arrays indexed by ordinal hold the program names and uniform
 * locations. The bump and Voronoi effects build noise textures on the CPU and upload them to
 * texture units 2 and 3. With render targets enabled, full blur renders in two passes through an
 * offscreen framebuffer, and dispose frees programs, generated textures and that framebuffer.
 */
package ZalviLia.effects;

import ZalviLia.tuples.Link;
import ZalviLia.preferences.AppConfig;
import ZalviLia.util.RandomUtil;
import ZalviLia.util.TextureCache;

import com.sun.opengl.util.texture.Texture;

import java.awt.image.DataBufferInt;

import javax.media.opengl.GL;

public final class ShaderEffects {

    /**
     * Size of every per-effect array, so each EffectType ordinal has its own slot.
     */
    private static final int EFFECT_COUNT = EffectType.values().length;
    /**
     * Per-program vertex and fragment shader names that ShaderUtil.compileProgram fills and
     * ShaderUtil.deleteProgram reads, three entries per effect.
     */
    private final int[][] vertexShaders = new int[EFFECT_COUNT][3];
    private final int[][] fragmentShaders = new int[EFFECT_COUNT][3];
    /**
     * Program name per effect ordinal, filled by ShaderUtil.compileProgram at the loop index in
     * compileShaders.
     */
    private final int[] programs = new int[EFFECT_COUNT];
    /**
     * Uniform locations per effect, from compileShaders; a name a program lacks yields -1, and
     * glUniform on -1 is ignored, so applyUniforms can send the full set to every program.
     */
    private final int[] textureUniforms = new int[EFFECT_COUNT];
    private final int[] randomUniforms = new int[EFFECT_COUNT];
    private final int[] embossUniforms = new int[EFFECT_COUNT];
    private final int[] embossSpecialUniforms = new int[EFFECT_COUNT];
    private final int[] timerUniforms = new int[EFFECT_COUNT];
    private final int[] transparencyUniforms = new int[EFFECT_COUNT];
    private final int[] oldLcdUniforms = new int[EFFECT_COUNT];
    private final int[] centerXUniforms = new int[EFFECT_COUNT];
    private final int[] centerYUniforms = new int[EFFECT_COUNT];
    private final int[] radiusUniforms = new int[EFFECT_COUNT];
    private final int[] preCalcUniforms = new int[EFFECT_COUNT];
    private final int[] noiseUniforms = new int[EFFECT_COUNT];
    private final int[] stateUniforms = new int[EFFECT_COUNT];
    private final int[] interpolationUniforms = new int[EFFECT_COUNT];
    private final int[] sizeUniforms = new int[EFFECT_COUNT];
    private final int[] pxUniforms = new int[EFFECT_COUNT];
    private final int[] pyUniforms = new int[EFFECT_COUNT];

    /**
     * Plasma time value and its per-advance increment, both reset by startPlasma.
     */
    private float timer = 0.0f;
    private float timerStep = 0.0f;

    /**
     * Spot circle time value, increment and a frame counter that delays the first step.
     */
    private float spotTimer = 0.0f;
    private float spotStep = 0.0f;
    private int frameCount = 0;

    private float bumpTimer = 0.0f;
    private float bumpStep = 0.0f;

    /**
     * Voronoi time, step and the two mode flags passed as state and interpolation.
     */
    private float voronoiTimer = 0.0f;
    private float voronoiStep = 0.0f;
    private boolean voronoiCell = false;
    private boolean voronoiBlob = false;

    /**
     * Spot circle geometry: centre, the per-frame radius change, the precomputed step fractions
     * and current index, the farthest-corner distance, the current radius and the end flag.
     */
    private float originX = 0.0f;
    private float originY = 0.0f;
    private float[] stepValues = null;
    private int stepIndex = 0;
    private float speed = 0.0f;
    private boolean looping = false;
    private float maxDistance = 0.0f;
    private float loopDistance = 0.0f;
    private float distance = 0.0f;
    private boolean finished = false;

    /**
     * Bump texture size, read from the source texture, and whether the bump texture is pure noise.
     */
    private int textureWidth = 0;
    private int textureHeight = 0;
    private boolean generateNoise = false;

    /**
     * Blur settings from setBlur; blurTarget is the offscreen framebuffer used only for full blur
     * with render targets.
     */
    private BlurType blurType = null;
    private boolean blurReady = false;
    private Texture sourceTexture = null;
    private Texture bumpTexture = null;
    private Texture voronoiSourceTexture = null;
    private Texture voronoiTexture = null;
    private Texture blurSourceTexture = null;
    private int blurWidth = 0;
    private int blurHeight = 0;
    private RenderTarget blurTarget = null;
    private boolean useRenderTargets = false;


    /**
     * Compiles every program at once, so the GL context must be usable here; the flag decides
     * whether full blur uses the two-pass framebuffer path.
     */
    public ShaderEffects(final GL g, final boolean useRenderTargets) {

        this.useRenderTargets = useRenderTargets;

        compileShaders(g);
    }

    /**
     * Makes the given unit active before disposing the old texture and creating the new one, then
     * restores unit 0 so later draws that assume unit 0 are unaffected; the caller must keep the
     * result because the old texture is gone.
     */
    private static Texture uploadTexture(final GL g, final java.awt.image.BufferedImage image, final Texture oldTexture, final int textureUnit) {

        g.glActiveTexture(GL.GL_TEXTURE0 + textureUnit);

        if ( oldTexture != null ) {
            oldTexture.dispose();
        }

        final Texture texture = TextureCache.createTexture(image);

        if (textureUnit != 0) {
            g.glActiveTexture(GL.GL_TEXTURE0);
        }

        return texture;
    }

    private void compileShaders(final GL g) {

        // Header prepended to each shader: GLSL 1.20, a condition macro set to 1 only when
        // GL_EXT_gpu_shader4 is present, and the spot circle random-texture macro fixed at 0.
        final String versionString = "#version 120\n#define GPU_SHADER4_COMPATIBILITY_CONDITION " + (ShaderUtil.hasExtension("GL_EXT_gpu_shader4") ? "1" : "0") + "\n#define USE_SPOT_CIRCLE_RANDOM_2D_TEXTURE_CONDITION " + 0 + "\n";

        final EffectType[] effectArray = EffectType.values();

        for (int i = 0; i < EFFECT_COUNT; i++) {

            final String effectName = Link.enumToName(effectArray[i]);
            // Uniform prefix is the effect name with its first letter lower-cased; if the name
            // were "Plasma", the timer uniform would be "plasmaTimer".
            final String uniformPrefix = Character.toLowerCase(effectName.charAt(0)) + effectName.substring(1);

            // Vertex sources are "2D" and "Effects", fragment sources the effect name and
            // "Effects"; results land at index i of the shared arrays.
            ShaderUtil.compileProgram(g, new String[]{"2D", "Effects"}, new String[]{effectName, "Effects"}, vertexShaders, fragmentShaders, programs, i, versionString);

            textureUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "2DTexture");
            randomUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Random2DTexture");
            embossUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Emboss2DTexture");
            embossSpecialUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "EmbossSpecial2DTexture");
            timerUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Timer");
            transparencyUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Transparency");
            oldLcdUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "OldLCDStyleTransparency");
            centerXUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "CenterX");
            centerYUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "CenterY");
            radiusUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Radius");
            preCalcUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "PreCalcAlphaValues");
            noiseUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "WithNoiseEffect");
            stateUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "State");
            interpolationUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Interpolation");
            sizeUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Size");
            pxUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Px");
            pyUniforms[i] = g.glGetUniformLocation(programs[i], uniformPrefix + "Py");
        }
    }

    /**
     * Binds the program first, because glUniform writes to the current program. Samplers are fixed
     * to units 0 to 3, matching the units uploadTexture uses (bump on 2, Voronoi on 3). Booleans
     * go as 1 or 0, and callers unbind with glUseProgram(0) after drawing.
     */
    private void applyUniforms(final GL g, final int index, final float timerValue, final float transparencyValue, final boolean oldLcdTransparency, final float centerXValue, final float centerYValue, final float radiusValue, final float preCalcValue, final boolean withNoiseEffect, final int stateValue, final boolean interpolationValue, final float sizeValue, final float pxValue, final float pyValue) {

        g.glUseProgram(programs[index]);
        g.glUniform1i(textureUniforms[index], 0);
        g.glUniform1i(randomUniforms[index], 1);
        g.glUniform1i(embossUniforms[index], 2);
        g.glUniform1i(embossSpecialUniforms[index], 3);
        g.glUniform1f(timerUniforms[index], timerValue);
        g.glUniform1f(transparencyUniforms[index], transparencyValue);
        g.glUniform1i(oldLcdUniforms[index], oldLcdTransparency ? 1 : 0);
        g.glUniform1f(centerXUniforms[index], centerXValue);
        g.glUniform1f(centerYUniforms[index], centerYValue);
        g.glUniform1f(radiusUniforms[index], radiusValue);
        g.glUniform1f(preCalcUniforms[index], preCalcValue);
        g.glUniform1i(noiseUniforms[index], withNoiseEffect ? 1 : 0);
        g.glUniform1i(stateUniforms[index], stateValue);
        g.glUniform1i(interpolationUniforms[index], interpolationValue ? 1 : 0);
        g.glUniform1f(sizeUniforms[index], sizeValue);
        g.glUniform1f(pxUniforms[index], pxValue);
        g.glUniform1f(pyUniforms[index], pyValue);
    }


    public final void startPlasma() {

        // Timer restarts at 0 and grows by 10 per advancePlasma call, so after three calls it is
        // 30.
        timerStep = 10;
        timer = 0;
    }

    public final void advancePlasma() {

        timer += timerStep;
    }

    public final void drawPlasma(final GL g, final double x1, final double y1, final int width, final int height, final double angle, final double scaleX, final double scaleY, final boolean oldLcdTransparency) {

        final int index = EffectType.PLASMA.ordinal();

        // Transparency is fixed at 0.5; only the timer and the LCD flag vary.
        applyUniforms(g, index, timer, 0.5f, oldLcdTransparency, 0.0f, 0.0f, 0.0f, 0.0f, false, 0, false, 0.0f, 0.0f, 0.0f);

        GlShapes.drawRotatedRect(g, x1, y1, width, height, angle, scaleX, scaleY);

        // Unbinds so later fixed-function drawing is not run through this program.
        g.glUseProgram(0);
    }


    /**
     * Starting radius is the distance from the centre to the farthest corner of the rectangle
     * (0,0)-(boundsX,boundsY). A positive step shrinks the circle from there and a zero or
     * negative one starts at 0 and grows. Example: bounds 100x100 and centre (30,40) give corner
     * distances 50, 80.6, 67.1 and 92.2, so maxDistance is 92.2.
     */
    public final void startSpotCircle(final float boundsX, final float boundsY, final float centerX, final float centerY, final float step, final boolean withLooping) {

        spotStep = 0.1f;
        originX = centerX;
        originY = centerY;
        speed = step;
        looping = withLooping;
        frameCount = 0;
        stepIndex = 0;
        finished = false;
        spotTimer = 0.0f;
        stepValues = null;

        final float[] distances = new float[4];
        distances[0] = (float) Math.sqrt(Math.pow(centerX, 2.0) + Math.pow(centerY, 2.0));
        distances[1] = (float) Math.sqrt(Math.pow(centerX - boundsX, 2.0) + Math.pow(centerY, 2.0));
        distances[2] = (float) Math.sqrt(Math.pow(centerX, 2.0) + Math.pow(centerY - boundsY, 2.0));
        distances[3] = (float) Math.sqrt(Math.pow(centerX - boundsX, 2.0) + Math.pow(centerY - boundsY, 2.0));

        double maxVal = distances[0];

        for (int i = 1; i < 4; i++) {
            if (maxVal < distances[i]) {
                maxVal = distances[i];
            }
        }

        maxDistance = (float) maxVal;

        distance = step > 0.0f ? maxDistance : 0.0f;

        if (withLooping) {

            loopDistance = maxDistance;
            // One entry per step across maxDistance: 92.2 with step 2 gives 46 entries.
            stepValues = new float[(int) (maxDistance / (1.0f * Math.abs(step)))];

            int i = stepValues.length;

            while (--i >= 0) {
                // Entry i is i*step/maxDistance, plus 1 when shrinking steps are negative. With
                // step 2, entry 10 is about 0.217; with step -2 it is about 0.783, so growing
                // circles run the fractions down from 1.
                stepValues[i] = (i / (maxDistance / step)) + (step < 0.0f ? 1.0f : 0.0f);
            }
        }
    }

    /**
     * Call once per frame after startSpotCircle; the first three calls only count frames.
     */
    public final void advanceSpotCircle() {

        frameCount++;

        if (frameCount > 3) {

            // A positive speed shrinks the radius until it falls to -2*speed. A negative speed
            // grows it until it reaches maxDistance plus the step size. Past either limit nothing
            // moves and finished is set.
            if ((distance > -2.0f * speed && speed > 0.0f) || (distance < maxDistance - speed && speed < 0.0f)) {

                spotTimer += spotStep;
                distance -= speed;

                // Index advances once per step while the radius is below its start value, and
                // stops at the last entry so drawSpotCircle never reads past the array.
                if (looping && (distance < loopDistance) && stepIndex < stepValues.length - 1) {
                    stepIndex++;
                }

            } else {
                // Stays true until the next startSpotCircle; spotTimer and distance stop changing.
                finished = true;
            }
        }
    }

    public final void drawSpotCircle(final GL g, final int width, final int height) {

        final int index = EffectType.SPOT_CIRCLE.ordinal();

        // Radius uniform carries the current distance, and the precalc uniform carries the current
        // step fraction or 1.0 without looping. The noise flag carries whether looping is on.
        applyUniforms(g, index, spotTimer, 1.0f, false, originX, originY, distance, stepValues != null ? stepValues[stepIndex] : 1.0f, looping, 0, false, 0.0f, 0.0f, 0.0f);

        // The circle shader runs over the whole area from (0,0) to width by height.
        GlShapes.fillGradientRect(g, 0, 0, width, height);

        g.glUseProgram(0);
    }

    public final boolean isFinished() {

        return finished;
    }

    /**
     * Random values are smoothed three times by averaging each pixel's left, right, up and down
     * neighbours. The passes run in place from the last index down, so each average already sees
     * updated higher neighbours. Indices wrap modulo numberOfPixels, and Math.abs turns Java's
     * negative remainders positive. For i=0, (0-1)%N is -1, so pixel 0 reads pixel 1, not the last
     * one.
     */
    private static Texture generateNoiseTexture(final GL g, final Texture oldTexture, final int textureUnit, final int width, final int height, final int numberOfPixels) {

        final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        final int[] pixels1DArray = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        int i = numberOfPixels;

        while (--i >= 0) {
            pixels1DArray[i] = RandomUtil.nextInt(0, 255);
        }

        int n = 3;

        while (--n >= 0) {
            for (i = numberOfPixels; --i >= 0;) {
                final int y = (i - 1) % numberOfPixels;
                pixels1DArray[i] = (pixels1DArray[Math.abs(y)] + pixels1DArray[Math.abs((i + 1) % numberOfPixels)] + pixels1DArray[Math.abs((i - width) % numberOfPixels)] + pixels1DArray[Math.abs((i + width) % numberOfPixels)]) >> 2;
            }
        }

        // One random shift per channel for the whole image, so colour differs between textures but
        // not between pixels of one texture.
        final int redShift = RandomUtil.nextInt(0, 7);
        final int greenShift = RandomUtil.nextInt(0, 7);
		final int blueShift = RandomUtil.nextInt(0, 7);

        // Alpha is the smoothed value and each colour channel is that value shifted right; value
        // 200 with redShift 2 gives red 50.
        for (i = numberOfPixels; --i >= 0;) {
            final int v1 = pixels1DArray[i] >> redShift;
            final int v2 = pixels1DArray[i] >> greenShift;
            final int v3 = pixels1DArray[i] >> blueShift;
            pixels1DArray[i] = (pixels1DArray[i] << 24) | (v1 << 16) | (v2 << 8) | (v3);
        }

        return uploadTexture(g, image, oldTexture, textureUnit);
    }

    /**
     * With noise, the bump texture is pure noise and drawBump sends state 0. Otherwise it is an
     * embossed copy of sourceImage and the state is 1. The image must hold at least
     * textureWidth*textureHeight pixels in rows of textureWidth.
     */
    public final void setNoiseSource(final GL g, final java.awt.image.BufferedImage sourceImage, final Texture texture, final boolean noise, final float step) {

        sourceTexture = texture;
        generateNoise = noise;
        bumpStep = step;
        bumpTimer = 0.0f;
        // The pixel count comes from the texture's image size, not from sourceImage.
        textureWidth = sourceTexture.getImageWidth();
        textureHeight = sourceTexture.getImageHeight();

        final int numberOfPixels = textureWidth * textureHeight;

        // Noise path replaces bumpTexture on unit 2 and skips the emboss work.
        if (noise) {
            bumpTexture = generateNoiseTexture(g, bumpTexture, 2, textureWidth, textureHeight, numberOfPixels);
            return;
        }

        final java.awt.image.BufferedImage image;

        if (sourceImage == null) {
            image = Link.placeholderImage();
        } else {

            // Copying into a TYPE_INT_ARGB image gives an int raster that can be cast to
            // DataBufferInt and edited without touching the caller's image.
            final java.awt.image.BufferedImage dstImage = new java.awt.image.BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);

            /* draw pixels */
            final java.awt.Graphics2D g2d = dstImage.createGraphics();
            g2d.drawImage(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), null);
            g2d.dispose();

            image = dstImage;
        }

        final int[] pixels = ((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData();

        // Random grain from 0 to 127, later added to each embossed pixel's alpha.
        final int[] tmpPixels = new int[numberOfPixels];

        int i = numberOfPixels;

        while (--i >= 0) {
            tmpPixels[i] = RandomUtil.nextInt(0, 127);
        }

        int n = 3;

        while (--n >= 0) {
            // Range stays one row plus one pixel away from both ends, so the up and down
            // neighbours are always inside the array.
            for (i = textureWidth + 1; i < numberOfPixels - textureWidth - 1; i++) {
                tmpPixels[i] = (tmpPixels[i - 1] + tmpPixels[i + 1] + tmpPixels[i - textureWidth] + tmpPixels[i + textureWidth]) >> 2;
            }
        }

        final int[] reds = new int[numberOfPixels];
        final int[] greens = new int[numberOfPixels];
        final int[] blues = new int[numberOfPixels];

        i = numberOfPixels;

        while (--i >= 0) {
            // Splits each source pixel into 8-bit channels so the emboss reads unmodified values
            // while pixels is overwritten.
            reds[i] = (pixels[i] >> 16) & 0xFF;
            greens[i] = (pixels[i] >> 8) & 0xFF;
            blues[i] = (pixels[i]) & 0xFF;
        }

        int embossRed, embossGreen, embossBlue;

        // After each row, i skips the last pixel of that row and the first of the next.
        for (i = textureWidth + 1, n = 1; n < textureHeight - 1; n++, i += 2) {
            for (int j = 1; j < textureWidth - 1; j++, i++) {
                // Left, upper and upper-left neighbours minus right, lower and lower-right,
                // divided by 9 and offset by 128. A flat area gives 0/9+128 = 128, and the
                // extremes ±765/9 keep each channel within 43..213.
                embossRed = (-reds[i + 1] - reds[i + textureWidth] - reds[i + textureWidth + 1] + reds[i - 1] + reds[i - textureWidth] + reds[i - textureWidth - 1]) / 9 + 128;
                embossGreen = (-greens[i + 1] - greens[i + textureWidth] - greens[i + textureWidth + 1] + greens[i - 1] + greens[i - textureWidth] + greens[i - textureWidth - 1]) / 9 + 128;
                embossBlue = (-blues[i + 1] - blues[i + textureWidth] - blues[i + textureWidth + 1] + blues[i - 1] + blues[i - textureWidth] + blues[i - textureWidth - 1]) / 9 + 128;

                // Alpha is the sum of the three channels shifted right by 2, plus grain, capped at
                // 255. A flat pixel gives 384>>2 = 96 plus its grain.
                int sum = ((embossRed + embossGreen + embossBlue) >> 2) + tmpPixels[i];

                if (sum > 255) {
                    sum = 255;
                }

                // Only interior pixels are rewritten; the outer border keeps the copied source
                // colours.
                pixels[i] = (sum << 24) | (embossRed << 16) | (embossGreen << 8) | embossBlue;
            }
        }

        // Uploads the embossed image to unit 2, the emboss sampler.
        bumpTexture = uploadTexture(g, image, bumpTexture, 2);
    }

    public final void advanceBump() {

        // Step comes from setNoiseSource, which must run before the first advance or draw.
        bumpTimer += bumpStep;
    }

    public final void drawBump(final GL g, final double x, final double y, final float width, final float height, final float lowTransparencyValue, final boolean withOldLcdTransparency, final float timerStartValue) {

        final int index = EffectType.BUMP.ordinal();

        // Size is fixed at 32 and Px and Py carry the texture size. The quad shows sourceTexture
        // while the shader reads the bump texture through unit 2.
        applyUniforms(g, index, bumpTimer + timerStartValue, lowTransparencyValue, withOldLcdTransparency, 0.0f, 0.0f, 0.0f, 0.0f, false, generateNoise ? 0 : 1, false, 32.0f, textureWidth, textureHeight);

        GlShapes.drawTexture(g, sourceTexture, x, y, width, height);

        g.glUseProgram(0);
    }

    public final void setVoronoi(final GL g, final Texture texture, final boolean simple, final boolean hollowBlob) {

        voronoiSourceTexture = texture;
        voronoiCell = simple;
        voronoiBlob = hollowBlob;
        // Step is fixed at 0.00075 per advanceVoronoi call, independent of any argument.
        voronoiStep = 0.00075f;
        voronoiTimer = 0.0f;

        // Noise texture matches the source texture's image size and replaces the previous one on
        // unit 3.
        voronoiTexture = generateNoiseTexture(g, voronoiTexture, 3, voronoiSourceTexture.getImageWidth(), voronoiSourceTexture.getImageHeight(), voronoiSourceTexture.getImageWidth() * voronoiSourceTexture.getImageHeight());
    }

    public final void advanceVoronoi() {

        voronoiTimer += voronoiStep;
    }

    public final void drawVoronoi(final GL g, final double x, final double y, final float width, final float height, final float lowTransparencyValue, final boolean withOldLcdTransparency, final float timerStartValue) {

        final int index = EffectType.VORONOI.ordinal();

        // State is 0 for simple cells and 1 otherwise; the hollow-blob flag travels in the
        // interpolation uniform.
        applyUniforms(g, index, voronoiTimer + timerStartValue, lowTransparencyValue, withOldLcdTransparency, 0.0f, 0.0f, 0.0f, 0.0f, false, voronoiCell ? 0 : 1, voronoiBlob, 0.0f, 0.0f, 0.0f);

        GlShapes.drawTexture(g, voronoiSourceTexture, x, y, width, height);

        g.glUseProgram(0);
    }

    /**
     * Stores the draw parameters, and for full blur with render targets builds an offscreen
     * framebuffer. Any previous target is deleted before new names are generated. Other blur types
     * leave an existing target untouched.
     */
    public final void setBlur(final GL g, final int width, final int height, final Texture texture, final BlurType type) {

        blurWidth = width;
        blurHeight = height;
        blurSourceTexture = texture;
        blurType = type;
        blurReady = true;

        if (type.equals(BlurType.FULL_BLUR) && useRenderTargets) {

            if (blurTarget == null) {
                blurTarget = new RenderTarget();
            } else {
                blurTarget.delete(g);
            }

            // create the framebuffer with a texture of the source size as color attachment
            final int targetWidth = texture.getWidth();
            final int targetHeight = texture.getHeight();
            blurTarget.width = targetWidth;
            blurTarget.height = targetHeight;
            g.glGenFramebuffersEXT(1, blurTarget.framebufferId);
            g.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, blurTarget.framebufferId.get(0));
            g.glGenTextures(1, blurTarget.textureId);
            blurTarget.bind(g);
            // Null data allocates the texture's storage without uploading pixels.
            g.glTexImage2D(GL.GL_TEXTURE_2D, 0, blurTarget.internalFormat, targetWidth, targetHeight, 0, blurTarget.format, GL.GL_UNSIGNED_BYTE, null);
            g.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
            g.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
            g.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
            g.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
            g.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
            g.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, blurTarget.textureId.get(0), 0);
            g.glCheckFramebufferStatusEXT(GL.GL_FRAMEBUFFER_EXT);
            // Rebinding 0 restores the default framebuffer so setBlur does not redirect later
            // drawing.
            g.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, 0);
        }
    }

    /**
     * Draws with the blur program; amp is passed as size.
     */
    public final void drawBlur(final GL g, final double y, final float width, final float height, final float transparency, final float amp) {

        // setBlur must run first: blurType, and for this path blurTarget, come from it.
        if (blurType.equals(BlurType.FULL_BLUR) && useRenderTargets) {

            g.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, blurTarget.framebufferId.get(0));
            // Viewport is saved here and restored by glPopAttrib, so the offscreen pass can use
            // the target's size.
            g.glPushAttrib(GL.GL_VIEWPORT_BIT);
            g.glViewport(0, 0, blurTarget.width, blurTarget.height);

            // While drawing into the target, multisampling and smoothing are off and hints favour
            // speed. The same setting turns them back on with nicest hints afterwards.
            if (AppConfig.useAntialiasing.getValue()) {

                g.glDisable(GL.GL_MULTISAMPLE);
                g.glDisable(GL.GL_POINT_SMOOTH);
                g.glDisable(GL.GL_LINE_SMOOTH);
                g.glDisable(GL.GL_POLYGON_SMOOTH);

                g.glHint(GL.GL_POINT_SMOOTH_HINT, GL.GL_FASTEST);
                g.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_FASTEST);
                g.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_FASTEST);
                g.glHint(GL.GL_FOG_HINT, GL.GL_FASTEST);
                g.glHint(GL.GL_GENERATE_MIPMAP_HINT, GL.GL_FASTEST);

                if (!AppConfig.atiOrAmdVendor && AppConfig.useShaders) {
                    g.glHint(GL.GL_FRAGMENT_SHADER_DERIVATIVE_HINT, GL.GL_FASTEST);
                }
            }

            // Clears to transparent black so the target holds only this pass.
            g.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            g.glClear(GL.GL_COLOR_BUFFER_BIT);

            // full blur
            final int index = EffectType.BLUR.ordinal();

            // First pass, state 0: draws the source at blurWidth by blurHeight into the target's
            // origin.
            applyUniforms(g, index, 0.0f, transparency, false, 0.0f, 0.0f, 0.0f, 0.0f, false, 0, blurReady, amp, 0.0f, 0.0f);

            GlShapes.drawTexture(g, blurSourceTexture, 0, 0, blurWidth, blurHeight);
            // done full blur

            g.glUseProgram(0);

            if (AppConfig.useAntialiasing.getValue()) {

                g.glEnable(GL.GL_MULTISAMPLE);
                g.glEnable(GL.GL_POINT_SMOOTH);
                g.glEnable(GL.GL_LINE_SMOOTH);
                g.glEnable(GL.GL_POLYGON_SMOOTH);

                g.glHint(GL.GL_POINT_SMOOTH_HINT, GL.GL_NICEST);
                g.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
                g.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_NICEST);
                g.glHint(GL.GL_FOG_HINT, GL.GL_NICEST);
                g.glHint(GL.GL_GENERATE_MIPMAP_HINT, GL.GL_NICEST);

                if (!AppConfig.atiOrAmdVendor && AppConfig.useShaders) {
                    g.glHint(GL.GL_FRAGMENT_SHADER_DERIVATIVE_HINT, GL.GL_NICEST);
                }
            }

            g.glPopAttrib();
            g.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, 0);


            // Second pass, state 1: draws the target's texture to the screen at (0, y) with the
            // given size.
            applyUniforms(g, index, 0.0f, transparency, false, 0.0f, 0.0f, 0.0f, 0.0f, false, 1, blurReady, amp, 0.0f, 0.0f);

            GlShapes.drawTextureFromTarget(g, blurSourceTexture, blurTarget, 0, y, width, height);

            g.glUseProgram(0);

            return;
        }

        // Horizontal maps to 0, vertical to 1 and anything else to 2, so full blur without render
        // targets is a single pass with state 2.
        final int mode = blurType.equals(BlurType.HORIZONTAL_BLUR) ? 0 : blurType.equals(BlurType.VERTICAL_BLUR) ? 1 : 2;
        final int index = EffectType.BLUR.ordinal();

        applyUniforms(g, index, 0.0f, transparency, false, 0.0f, 0.0f, 0.0f, 0.0f, false, mode, blurReady, amp, 0.0f, 0.0f);

        // Horizontal position is always 0; only y is taken from the caller.
        GlShapes.drawTexture(g, blurSourceTexture, 0, y, width, height);

        g.glUseProgram(0);
    }

    /**
     * Deletes each program and the generated bump and Voronoi textures; textures passed in by
     * callers are left to them. The blur target is freed only when render targets are in use.
     */
    public final void dispose(final GL g) {

        for (int i = 0; i < EFFECT_COUNT; i++) {
            ShaderUtil.deleteProgram(g, vertexShaders, fragmentShaders, programs, i);
        }

        if (bumpTexture != null) {
            bumpTexture.dispose();
        }

        if (voronoiTexture != null) {
            voronoiTexture.dispose();
        }

        if (useRenderTargets) {
            if (blurTarget != null) {
                blurTarget.delete(g);
            }
        }
    }
}
