/*
 * Shows a borderless, always-on-top busy dialog with an animated image and a centred bold message,
 * placed over a signer window or near the screen centre. The constructor builds and packs the
 * layout before placing the dialog, because placement uses the packed size. change then replaces
 * the message text. The main method is a demo that updates the text once a second.
 */
package selnenia.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class Loader extends JDialog {

    private JLabel jLabel1;
    private JLabel jLabelMessage;
    private JPanel jPanel1;

    /**
     * Creates the loader dialog.
     *
     */
    public Loader(Websigner signer) {
        setUndecorated(true);
        initComponents();
        this.setAlwaysOnTop(true);
        // ClassLoader.getResource takes the name without a leading slash, unlike the
        // Class.getResource call in initComponents; a missing image leaves the default icon.
        URL url = Util.class.getClassLoader().getResource("images/e_icon.png");
        if (url != null) {
            this.setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        setTitle("emSigner");
        // With no signer, the dialog's top-left sits a third of its size up and left of the screen
        // centre: a 300 by 60 dialog on a 1920 by 1080 screen lands at (860, 520).
        if (signer == null) {
            // No parent window: place near the centre of the screen
            Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();
            this.setLocation((screenDimensions.width / 2) - (getWidth() / 3), (screenDimensions.height / 2) - (getHeight() / 3));
        } else {
            // Otherwise the dialog sits 150 px right of and below the signer's top-left corner; if
            // reading that position throws, it is centred on the signer instead.
            try {
                int x = signer.getX();
                int y = signer.getY();
                this.setLocation(x + 150, y + 150);
            } catch (Exception ex) {
                this.setLocationRelativeTo(signer);
            }
        }
    }

    public void change(String info) {
        jLabelMessage.setText(info);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabelMessage = new JLabel();
        jLabel1 = new JLabel();

        // Close requests are ignored, so the dialog goes away only when code hides or disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        jPanel1.setBorder(new LineBorder(new Color(0, 0, 0), 2, true));

        jLabelMessage.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabelMessage.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelMessage.setText("Processing...");

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/images/loader.gif")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The image label takes the spare width, and the message label is fixed at 238 px with a
        // 27 px gap on its right.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelMessage, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE).addGap(27, 27, 27)));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelMessage, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The outer layout keeps the bordered panel at its preferred size, so pack sizes the
        // dialog to the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        pack();
    }

    /**
     * @param args the command line arguments
     *
     */
    public static void main(String args[]) {

        // Passing null uses the screen-centre placement; the text then changes ten times at
        // one-second intervals.
        Loader loader = new Loader(null);
        loader.setVisible(true);

        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                System.out.println(ex);
            }
            loader.change("changed  " + i);
        }


    }

}
