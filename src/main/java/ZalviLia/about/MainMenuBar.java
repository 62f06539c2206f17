/*
 * Builds a menu bar with one Help menu, whose only item is the About action of a dialog owned by
 * the given frame.
 */
package ZalviLia.about;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The application's menu bar, holding the About action.
 * 
 */
public final class MainMenuBar extends JMenuBar
{

    public static final long serialVersionUID = 111222333444555699L;

    public MainMenuBar(final JFrame frame) 
    {
        final JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new AboutDialog(frame).getAboutAction());
        add(helpMenu);
    }

}
