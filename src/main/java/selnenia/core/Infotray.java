/*
 * Shows a small undecorated status window near the bottom-right corner of the screen, with a bold
 * message label and a logo label side by side. The constructor builds the components, sets a tiny
 * scaled image as the message icon and positions the window. Callers then call change to replace
 * the icon and text. The main method is a demo that shows the window and rewrites its text once a
 * second.
 */
package selnenia.core;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Infotray extends JWindow {

    private JLabel jLabelMessage;
    private JLabel jLabellogo;

    public Infotray() {
        // initComponents must run first because it creates jLabelMessage, which the icon step
        // below sets.
        initComponents();
        this.setAlwaysOnTop(false);
        ImageIcon image = new ImageIcon(getClass().getResource("/images/esigner.png"));
        Image img = image.getImage();
        // The image is forced to 10 by 10 pixels whatever its original shape, so a non-square
        // source is stretched.
        img = img.getScaledInstance(10, 10, java.awt.Image.SCALE_SMOOTH);
        image = new ImageIcon(img);
        jLabelMessage.setIcon(image);

        // The offsets are fixed and not taken from the window size: on a 1920 by 1080 screen the
        // top-left corner lands at (1735, 1010).
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        int scrHeight = scrSize.height;
        int scrWidth = scrSize.width;
        // Place the window near the bottom-right corner of the screen
        setLocation(scrWidth - 185, scrHeight - 70);
    }

    /**
     * Loads a different resource image from the constructor's, at its natural size, and replaces
     * both icon and text; the new text is not appended.
     */
    public void change(String info) {
        ImageIcon iconimage = new ImageIcon(getClass().getResource("/images/e_icon.png"));
        jLabelMessage.setIcon(iconimage);
        jLabelMessage.setText(info);
    }

    private void initComponents() {

        jLabelMessage = new JLabel();
        jLabellogo = new JLabel();

        jLabelMessage.setFont(new Font("Tahoma", Font.BOLD, 11));

        // The logo label stretches to fill the spare width, and the message label keeps a 193 px
        // preferred width with an 18 px right gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jLabellogo, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelMessage, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18)));
        // Vertically both labels share one row: the message label prefers 80 px and either label
        // may grow to the window height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelMessage, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE).addComponent(jLabellogo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // pack sizes the window from the preferred sizes above, so the constructor never sets a
        // size itself.
        pack();
    }

    /**
     * @param args the command line arguments
     *
     */
    public static void main(String args[]) {
        try {
            // Switches to Swing's Nimbus look and feel if it is installed; otherwise the default
            // stays. Any failure is logged and the demo continues.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Infotray.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Infotray.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Infotray.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Infotray.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the form */

        Infotray infotray = new Infotray();
        infotray.setVisible(true);

        // Ten updates one second apart show changed 0 through changed 9; the visible window keeps
        // the program running after main returns.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                System.out.println(ex);
            }
            infotray.change("changed  " + i);
        }


    }
}
