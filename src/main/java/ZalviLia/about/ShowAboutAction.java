/*
 * Shows the About dialog it was given, first recentring it on AppConfig's screen size.
 */
package ZalviLia.about;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ZalviLia.preferences.AppConfig;

/**
 * Class for displaying about dialog.
 * 
 */
final class ShowAboutAction extends AbstractAction
{

    public static final long serialVersionUID = 111222333444555671L;
    
    private AboutDialog dialog;
    
    ShowAboutAction(final AboutDialog dialog, final String name) 
    {
        super(name);
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) 
    {
        // The position is recomputed on every call from the dialog's current width and height.
        dialog.setLocation((AppConfig.screenSize.width - dialog.getWidth()) / 2,
                (AppConfig.screenSize.height - dialog.getHeight()) / 2);

        // Because the dialog is modal, this returns only after the dialog is hidden.
        dialog.setVisible(true);
    }

}
