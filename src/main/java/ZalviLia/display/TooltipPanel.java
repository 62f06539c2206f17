/*
 * Draws a tooltip's text lines, reading lines, lineHeight and forPackage straight from the owning
 * TooltipPopup, which must have run show first so those fields are set. The bold italic size 14
 * font matches the one TooltipPopup.show measured with, so the text fits the preferred size
 * computed there.
 */
package ZalviLia.display;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;

/**
 * Panel drawing the text lines of a tooltip.
 * @see TooltipPopup
 */
final class TooltipPanel extends JPanel
{
    /**
     * UID for serialization
     */
    public static final long serialVersionUID = 111222333444525799L;

    private TooltipPopup popup = null;

    public TooltipPanel(TooltipPopup popup)
    {
        // Passing true turns on double buffering for this panel.
        super(true);
        this.popup = popup;
    }

    @Override
    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        final Graphics2D g2d = (Graphics2D) g;

        // save states
        final AffineTransform transformSaved = g2d.getTransform();
        final RenderingHints renderingHintsSaved = g2d.getRenderingHints();
        Link.setQualityHints(g2d);
        final Font fontSaved = g2d.getFont();

        // set rendering color
        g2d.setFont(fontSaved.deriveFont(Font.BOLD | Font.ITALIC, 14));
        g2d.setStroke(AppConfig.defaultStroke);
        g2d.setColor(AppConfig.textColor);

        // first lines are drawn at the left edge, the rest indented
        final int maxHeaderLines = popup.forPackage ? 2 : 3;
        final int indent = popup.forPackage ? 70 : 50;

        // draw
        double posY = 1.5 * popup.lineHeight;
        for (int i = 0; i < popup.lines.length; i++)
        {
            g2d.drawString(popup.lines[i], i < maxHeaderLines ? 5 : indent, (int)posY);
            posY += popup.lineHeight;
        }

        // restore states
        g2d.setTransform(transformSaved);
        g2d.setRenderingHints(renderingHintsSaved);
        g2d.setFont(fontSaved);
    }

}
