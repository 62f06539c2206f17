/*
 * Builds a modal, fixed-size About dialog with a logo, title labels and a Close button, centred on
 * the screen size held in AppConfig. The dialog creates its own ShowAboutAction, returned by
 * getAboutAction, which recentres and shows it. The Close button is routed back through
 * actionPerformed, which only hides the dialog, so the same instance can be shown again.
 */
package ZalviLia.about;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ZalviLia.preferences.AppConfig;

/**
 * Dialog box displaying details about the project.
 * 
 */
final class AboutDialog extends JDialog implements ActionListener 
{

    public static final long serialVersionUID = 111222333444555698L;
    
    private JButton closeButton = null;
    private AbstractAction aboutAction = null;

    
    public AboutDialog(final JFrame frame) 
    {

        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is hidden again.
        super(frame, "About", true);

        //create about action object
        aboutAction = new ShowAboutAction(this, "About");

        // About is a modal dialog box i.e no other dialog boxes may be
        // opened while about box is open.
        
       
        closeButton = new JButton("Close");
        closeButton.setToolTipText("Close");
        // The dialog handles its own click. The button's action command defaults to its text
        // "Close", which actionPerformed matches.
        closeButton.addActionListener(this);
        
        
        final JPanel buttonsPanel = new JPanel(true);
        buttonsPanel.setLayout(new FlowLayout());
        buttonsPanel.add(closeButton);

        final JPanel aboutPanel = new JPanel(true);
        // Y_AXIS stacks the logo, labels, spacer and button row top to bottom in the order they
        // are added.
        aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));
        aboutPanel.add(new JLabel(new ImageIcon(AppConfig.logoImage)));
        aboutPanel.add(new JLabel("OpenGL 2D Project 1.1.0.0"));
        aboutPanel.add(new JLabel("OpenGL 2D Project Author:"));
        aboutPanel.add(new JLabel("     "));
        
        aboutPanel.add(new JLabel("          Jordan Ellis"));
        aboutPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        aboutPanel.add(buttonsPanel);
        
        getContentPane().add(aboutPanel);
        
        setResizable(false);
        pack();
        // Coming after pack, this replaces the packed size with a fixed 210 by 280 pixels, which
        // the user cannot change.
        setSize(210, 280);
        // For a 1920 by 1080 screen this gives x = (1920 - 210) / 2 = 855 and y = (1080 - 280) / 2
        // = 400.
        setLocation(
                (AppConfig.screenSize.width - getWidth()) / 2,
                (AppConfig.screenSize.height - getHeight()) / 2);
    }
    
    
    
    /*
     * (non-Javadoc)
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event
     * .ActionEvent)
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        
        final String action = e.getActionCommand();
        
        // Any other command is ignored. Hiding rather than disposing keeps the dialog ready for
        // the about action.
        if (action.equals("Close")) {
            setVisible(false);
        } 
    }
    
    
    /**
     * @return the aboutAction
     */
    public final AbstractAction getAboutAction() {
        return aboutAction;
    }

}
