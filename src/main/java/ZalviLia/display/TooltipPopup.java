/*
 * Shows a heavyweight popup menu holding a title item and a TooltipPanel sized to fit the given
 * lines. show stores the anchor, position and text and measures the lines; run then builds and
 * shows the menu, so show must come first. TooltipPanel reads lines, forPackage and lineHeight
 * directly, which is why they are package visible. hide only makes the menu invisible, and the
 * next run rebuilds its contents.
 */
package ZalviLia.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;

/**
 * Dynamically sized popup tooltip showing a title and lines of text.
 */
public final class TooltipPopup implements Runnable
{
    private Component anchor = null;
    private int anchorX = 0;
    private int anchorY = 0;
    private String title = "";
    String[] lines = null;
    boolean forPackage = false;

    private Dimension panelSize = null;
    double lineHeight = 0;

    JPopupMenu menu = null;
    private JMenuItem titleItem = null;
    private JPanel contentPanel = null;

    public TooltipPopup()
    {
        menu = new JPopupMenu();
        // A heavyweight popup window, so it can appear above heavyweight components rather than
        // beneath them.
        menu.setLightWeightPopupEnabled(false);
        menu.setLayout(new BorderLayout());
    }

    public final void show(Component anchor, int anchorX, int anchorY, String title, String[] lines, boolean forPackage)
    {
        this.anchor = anchor;
        this.anchorX = anchorX;
        this.anchorY = anchorY;

        this.title = title;
        this.lines = lines;
        this.forPackage = forPackage;

        // Measuring uses the anchor's own graphics with the same bold italic size 14 font that
        // TooltipPanel draws with; this context is disposed once measuring ends.
        final Graphics2D g = (Graphics2D)anchor.getGraphics();

        // save states
        final AffineTransform transformSaved = g.getTransform();
        final RenderingHints renderingHintsSaved = g.getRenderingHints();
        Link.setQualityHints(g);
        final Font fontSaved = g.getFont();

        // set rendering color
        g.setFont(fontSaved.deriveFont(Font.BOLD | Font.ITALIC, 14));
        g.setStroke(AppConfig.defaultStroke);
        g.setColor(AppConfig.textColor);

        double maxWidth = 0, maxHeight = 0;

        // An empty lines array leaves both maxima at zero, giving a panel 15 wide and 0 high.
        for (int i = 0; i < this.lines.length; i++)
        {
            final Rectangle2D r = g.getFontMetrics(g.getFont()).getStringBounds(this.lines[i], g);
            if (r.getWidth() > maxWidth)
            {
                maxWidth = r.getWidth();
            }
            if (r.getHeight() > maxHeight)
            {
                maxHeight = r.getHeight();
            }
        }

        // restore states
        g.setTransform(transformSaved);
        g.setRenderingHints(renderingHintsSaved);
        g.setFont(fontSaved);
        g.dispose();

        // compute panelSize of panel
        this.panelSize = new Dimension((int)(maxWidth + 15), (int)maxHeight * (this.lines.length + 2));
        this.lineHeight = maxHeight;
    }

    @Override
    public final void run()
    {
        try
        {
            // The menu is shown only while the anchor has focus; removeAll drops the previous
            // title and panel so repeated runs don't stack them.
            if (anchor.hasFocus())
            {
                final String titleLabel = "  " + title;
                menu.removeAll();
                titleItem = menu.add(titleLabel);
                titleItem.setIcon(AppConfig.logoIcon);
                titleItem.setBackground(AppConfig.backgroundColor);
                titleItem.setForeground(Color.BLACK);
                contentPanel = new TooltipPanel(this);
                contentPanel.setPreferredSize(panelSize);
                menu.add(titleItem, BorderLayout.NORTH);
                menu.add(contentPanel, BorderLayout.CENTER);

                menu.show(anchor, anchorX + 5, anchorY + 5);
            }
            // Focus goes back to the anchor whether or not the menu showed; any exception, such as
            // from calling run before show, is swallowed.
            anchor.requestFocus();
        }
        catch(Exception ignore) {}
    }

    public final void hide()
    {
        menu.setVisible(false);
    }

}
