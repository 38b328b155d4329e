/*
 * Shows a modal dialog that lists either the given input text or the .enc files of an input
 * folder, loads the platform's certificate store and lets the user pick one certificate. On
 * Windows the store is opened directly; on Mac and Linux a token password is asked for first, with
 * retries. The os.name prefix read in the constructor decides which of windowsStore, macStore or
 * linuxStore every later button handler uses. The selected table row is used as an index into that
 * store's alias list. Decrypt hands the key entry and private key to Store and hides the dialog,
 * which ends the modal wait in the constructor so the caller can read getSignerStatus.
 */
package selnenia.core;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import emas.certviewer.CertViewer;

import selnenia.EVault;
import selnenia.Store;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Modal dialog that lists the certificates of the platform's store and, on Decrypt, publishes the
 * chosen key entry and private key through Store. The outcome is read back through
 * getSignerStatus: "1" until the user exits, cancels or a token or the Windows store fails to load
 * or lists no certificate, then "-1".
 */
public class Websigner extends javax.swing.JDialog {
    
    private String toBeSignedData;
    private String toBedisplayed = "";
    private static String toBeSignedFile;    
    private String pkcs7Base64Encoded;
    /**
     * Created only on the Windows path of the constructor; the handlers dereference it only when
     * osName starts with "Windows".
     */
    private WindowsStore windowsStore;

    /**
     * Holds the last viewer opened by viewCertificateActionPerformed; each new view replaces it.
     */
    CertViewer certViewer = null;
    static EVault fileencdec = new EVault();

    /**
     * Either "1" or "-1"; it is read by getSignerStatus once the constructor has returned.
     */
    String signerstatus;
    /**
     * Read once in the constructor; its prefix ("Windows", "Mac" or anything else) picks the store
     * branch in the constructor and in every button handler.
     */
    String osName = null;
    /**
     * Replaced by a new LinuxStore on each call to linux(), including each password retry.
     */
    private LinuxStore linuxStore;
    /**
     * Replaced by a new MACStore on each call to mac(), including each password retry.
     */
    private MACStore macStore;
    boolean statuscheck = false;

    KeystoreEntry keystoreEntry = null;
    String aliasname = "";

    /**
     * Because the dialog is modal, any setVisible(true) reached from here blocks the constructor
     * until the dialog is hidden or disposed. On Windows the dialog is shown only when the store
     * has at least one alias; otherwise it is built but never shown, and the status is "-1".
     */
    public Websigner(String input) {

        // Starts at "1" and is lowered to "-1" only on init failure, an empty Windows store, a
        // cancelled password prompt, a failed token load or a confirmed exit.
        signerstatus = "1";
        // Must be set before any setVisible(true) below, so that showing the dialog blocks the
        // constructor until the user is done.
        setModal(true);
        try {
            // Set before initComponents so the components created there use it; off Windows this
            // look and feel is not supported, so the exception is printed and the default look
            // stays.
            UIManager.setLookAndFeel( new WindowsLookAndFeel());
        } catch ( UnsupportedLookAndFeelException ex ) {
            System.out.println( ex );
        }
        osName = System.getProperty("os.name");
        // Has to run before the border, listener and setText calls below, because they use the
        // components it creates.
        initComponents();

        getRootPane().setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, java.awt.Color.lightGray, java.awt.Color.GRAY));
        // initComponents sets DO_NOTHING_ON_CLOSE, so without this listener the window's close
        // button would do nothing; here it routes to the confirm prompt.
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing( WindowEvent we ) {
                closemethod();
            }
        });

        // When the resource is not found the URL is null and the default window icon is kept.
        URL url = Util.class.getClassLoader().getResource("images/e_icon.png");
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        setTitle("emSigner");

        String tbs = "";

        // The catch turns any failure into a message, for example when listFiles returns null on
        // an I/O error and the loop dereferences it.
        try {
            // In folder mode, list the .enc files of the input directory
            if (Store.getisfolderFlag()) {
                final File inputdir = new File(input);
                if (inputdir.isDirectory()) {
                    final File[] listFiles = inputdir.listFiles();
                    for (int i = 0; i < listFiles.length; i++) {
                        // The suffix test is case-sensitive: a folder holding a.enc, b.txt and
                        // C.ENC yields only the line for a.enc, each path ending with a newline.
                        if (listFiles[i].getName().endsWith(".enc")) {
                            tbs += listFiles[i].getAbsolutePath() + "\n";
                        }
                    }
                } else {
                    tbs = "Please select valid input directory";
                }
            } else {
                // Outside folder mode the input string is shown unchanged.
                tbs = input;
            }
        } catch (Exception ex) {
            tbs = "Error in reading input files";
            ex.printStackTrace();
        }
        jTextAreaTBS.setText(tbs);

        if (osName.startsWith("Windows")) {
            
            windowsStore = new WindowsStore();

            // A null status means init failed. The constructor then returns with the message model
            // in the table, the dialog never shown and signerstatus "-1".
            final String initStatus = windowsStore.init(null, null);

            if (initStatus == null) {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                signerstatus = "-1";
                return;
            }

            final TableEntriesBean tableEntries = windowsStore.getTableEntries(false, null);
            if (tableEntries != null && tableEntries.getAliases().size() > 0) {
                jTableWindows.setModel(tableEntries.getTableModel());

                // Centres on the size computed by pack() in initComponents: a 1920x1080 screen and
                // a 490x400 dialog give (960-245, 540-200) = (715, 340).
                final java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - this.getWidth() / 2,
                        screenSize.height / 2 - this.getHeight() / 2);

                // Blocks here until Decrypt hides the dialog or Exit or the close button disposes
                // it.
                setVisible(true);
            } else {
                // A null result or zero aliases leaves the dialog built but never shown.
                signerstatus = "-1";
            }
        } else if (osName.startsWith("Mac")) {
            System.out.println("entering to Mac");
            // mac() and linux() run inside the constructor, so when they show the dialog the
            // constructor blocks there instead.
            mac();
        } else {
            System.out.println("entering to linux");
            linux();
        }
    }

    /**
     * Asks for the token password, loads a new MACStore with it and shows this dialog on success;
     * a wrong or empty password leads to a message and a recursive call, with no limit on retries.
     */
    public void mac() {
        keystoreEntry = null;
        macStore = new MACStore();

        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);
        char[] pass = pwd.getPassword();
        // The first branch needs OK and a non-empty password; CANCEL and OK with an empty password
        // fall to the branches below, and an option matching none of them returns without showing
        // the dialog and leaves the status unchanged.
        if (pwd.getSelectedOption().equalsIgnoreCase("OK") && !(pass == null || pass.length == 0)) {
            statuscheck = false;
            final String initStatus = macStore.init(pass);
            // An empty or "fail" status ends here with "-1", and the dialog is never shown.
            if (initStatus.equals("")||initStatus.equals("fail")) {
                System.out.println("Windows Store init failed");
                javax.swing.JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                signerstatus = "-1";
                return;
            }
            
            else if (initStatus.contains("load failed")) {
                // Any status containing "load failed" is treated as a wrong password. The return
                // after the recursive call stops this frame from going on once the retry has
                // finished.
                System.out.println("again calling mac");
                javax.swing.JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.", "Password Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                mac();
                return;
            }
            
            else {
                System.out.println("reaching tableEntries");
                final TableEntriesBean tableEntries = macStore.getTableEntries(Store.getCertificateDetails(), false, "", Store.getcertType(), "0");
                // A null result still shows the dialog, with a message row in the table, and the
                // status stays "1".
                if (tableEntries != null) {
                    jTableWindows.setModel(tableEntries.getTableModel());
                }else {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
                }
                
                final java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
                // Blocks until the dialog is hidden or disposed; mac() and then the constructor
                // return after that.
                setVisible(true);
            }
        } else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            // Cancelling the prompt gives "-1" without the certificate dialog ever being shown.
            pwd.setVisible(false);
            statuscheck = true;
            signerstatus = "-1";
            return;
        } else if(pwd.getSelectedOption().equalsIgnoreCase("OK") && pass.length == 0) {
            pwd.setVisible(false);
            statuscheck = true;
            // After the message the prompt is asked again through a fresh mac() call, which also
            // builds a new MACStore.
            javax.swing.JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
            System.out.println("again calling mac");
            mac();
        }
    }

    /**
     * Follows the same prompt, init, retry and show flow as mac(), but against a new LinuxStore.
     */
    public void linux() {
        keystoreEntry = null;
        linuxStore = new LinuxStore();
        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);
        char[] pass = pwd.getPassword();
        if (pwd.getSelectedOption().equalsIgnoreCase("OK") && !(pass == null || pass.length == 0)) {
            statuscheck = false;
            final String initStatus = linuxStore.init(pass);
            // An empty or "fail" status ends here with "-1", and the dialog is never shown.
            if (initStatus.equals("")||initStatus.equals("fail")) {
                System.out.println("Windows Store init failed");
                javax.swing.JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                signerstatus = "-1";
                return;
            }
            
            else if (initStatus.contains("load failed")) {
                javax.swing.JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.", "Password Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                System.out.println("again calling linux");
                // A fresh linux() call asks again; the return keeps this frame from going on once
                // the retry is done.
                linux();
                return;
            }

            else {
                System.out.println("reaching tableEntries");
                final TableEntriesBean tableEntries = linuxStore.getTableEntries(Store.getCertificateDetails(), false, "", Store.getcertType(), "0");
                // When the entries are null the dialog still opens, showing a message row, and the
                // status stays "1".
                if (tableEntries != null) {
                    jTableWindows.setModel(tableEntries.getTableModel());
                }
                else {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
                }


                final java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
                setVisible(true);
            }
        } 
        else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            pwd.setVisible(false);
            statuscheck = true;
            signerstatus = "-1";
            return;
        } 
        else if(pwd.getSelectedOption().equalsIgnoreCase("OK") && pass.length == 0) {
            pwd.setVisible(false);
            statuscheck = true;
            javax.swing.JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
            System.out.println("again calling linux");
            linux();
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        viewCertificate = new javax.swing.JButton();
        jButtonSign = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaTBS = new javax.swing.JTextArea();
        jLayeredPaneWindows = new javax.swing.JLayeredPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTableWindows = new javax.swing.JTable();
        jLabel4 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        // Closing is handled only by the listener added in the constructor, which asks for
        // confirmation first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        viewCertificate.setBackground(new java.awt.Color(0, 96, 172));
        viewCertificate.setFont(new java.awt.Font("Calibri", java.awt.Font.BOLD, 13)); // NOI18N
        viewCertificate.setForeground(new java.awt.Color(255, 255, 255));
        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.setBorder(null);
        viewCertificate.setContentAreaFilled(false);
        viewCertificate.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        viewCertificate.setFocusPainted(false);
        viewCertificate.setFocusable(false);
        viewCertificate.setOpaque(true);
        viewCertificate.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/images/View-Certificate_button2.png"))); // NOI18N
        viewCertificate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setBackground(new java.awt.Color(0, 96, 172));
        jButtonSign.setFont(new java.awt.Font("Calibri", java.awt.Font.BOLD, 13)); // NOI18N
        jButtonSign.setForeground(new java.awt.Color(255, 255, 255));
        // This button runs jButtonSignActionPerformed, which publishes the selected key entry to
        // Store.
        jButtonSign.setText("Decrypt");
        jButtonSign.setToolTipText("Click here to decrypt");
        jButtonSign.setBorder(null);
        jButtonSign.setContentAreaFilled(false);
        jButtonSign.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonSign.setFocusable(false);
        jButtonSign.setOpaque(true);
        jButtonSign.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Decrypt_button2.png"))); // NOI18N
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setBackground(new java.awt.Color(0, 96, 172));
        jButtonCancel.setFont(new java.awt.Font("Calibri", java.awt.Font.BOLD, 13)); // NOI18N
        jButtonCancel.setForeground(new java.awt.Color(255, 255, 255));
        // Runs jButtonCancelActionPerformed, which confirms and then disposes the dialog with
        // status "-1".
        jButtonCancel.setText("Exit");
        jButtonCancel.setToolTipText("Click here to exit");
        jButtonCancel.setBorder(null);
        jButtonCancel.setContentAreaFilled(false);
        jButtonCancel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonCancel.setFocusable(false);
        jButtonCancel.setOpaque(true);
        jButtonCancel.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Exit_button2.png"))); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/logo_emsigner.png")));

        jLabel3.setFont(new java.awt.Font("Calibri", java.awt.Font.BOLD, 12));
        jLabel3.setText("File(s) to decrypt ");

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setEditable(false);
        jTextAreaTBS.setFont(new java.awt.Font("Calibri", java.awt.Font.PLAIN, 12));
        jTextAreaTBS.setRows(5);
        jScrollPane1.setViewportView(jTextAreaTBS);

        jTableWindows.setFont(new java.awt.Font("Calibri", java.awt.Font.PLAIN, 12));
        jTableWindows.setFocusable(false);
        // Single selection makes getSelectedRow name exactly one alias index for the handlers.
        jTableWindows.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        jTableWindows.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });
        jScrollPane3.setViewportView(jTableWindows);
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        // A JLayeredPane has no layout manager, so the scroll pane needs explicit bounds; the
        // 90-pixel height matches the fixed height the vertical group below gives the layered
        // pane.
        jScrollPane3.setBounds(0, 0, 460, 90);
        jLayeredPaneWindows.add(jScrollPane3, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jLabel4.setFont(new java.awt.Font("Calibri", java.awt.Font.BOLD, 12));
        jLabel4.setText("Certificate Store");

        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
        jLabel1.setForeground(new java.awt.Color(102, 102, 102));
        jLabel1.setText("Copyright © 2017-18. Example Corp. All Rights Reserved");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 163, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(layout.createSequentialGroup()
                                        .add(viewCertificate, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 119, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jButtonSign, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 69, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 62, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLayeredPaneWindows)))
                            .add(layout.createSequentialGroup()
                                .add(10, 10, 10)
                                .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 163, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel1))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 122, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Linked sizes take the larger preferred width, so Decrypt (69) and Exit (62) are both 69
        // pixels wide.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonSign}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                .add(4, 4, 4)
                .add(jLabel4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLayeredPaneWindows, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(viewCertificate, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jButtonSign, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(0, 1, Short.MAX_VALUE)))
                .add(10, 10, 10)
                .add(jLabel1))
        );

        // Likewise for height: Exit (21) and Decrypt (19) both become 21 pixels tall.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonSign}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // The constructor centres the dialog from the size computed here.
        pack();
    }

    /**
     * Maps the selected row to an alias of the current platform's store, fetches that alias's key
     * entry, publishes it to Store and hides the dialog, which ends the modal wait in the
     * constructor, mac() or linux().
     */
    private void jButtonSignActionPerformed(java.awt.event.ActionEvent evt) {

        String alias = null;
        // This local has the same name as the field, so assignments below do not touch the field.
        KeystoreEntry keystoreEntry = null;
        // Set before any check, so the flag is already true even when the handler returns early on
        // a bad selection or a missing entry.
        Store.setStatusflag(true);
        if (osName.startsWith("Windows")) {

            // getSelectedRow gives -1 with no selection; the check below rejects that and any row
            // at or past the alias count. The row index is used as the alias index directly, which
            // relies on the table rows keeping the alias list's order, since no row sorter is set.
            int selectedRow = jTableWindows.getSelectedRow();

            if (!(selectedRow < windowsStore.getAliasesList().size() && selectedRow >= 0)) {
                System.out.println("Please select a valid certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }

            alias = windowsStore.getAliasesList().get(selectedRow);

            keystoreEntry = windowsStore.getKeyStoreEntry(alias, null);

        } else if (osName.startsWith("Mac")) {
           
            System.out.println("Mac Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();
            
            if (!(selectedRow < macStore.getAliasesList().size() && selectedRow >= 0)) {
                System.out.println("Please select a valid certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }

            alias = macStore.getAliasesList().get(selectedRow);
            
            keystoreEntry = macStore.getKeyStoreEntry(alias);
            

        } else {
            System.out.println("Linux tab selected");
            int selectedRow = jTableWindows.getSelectedRow();
            
            if (!(selectedRow < linuxStore.getAliasesList().size() && selectedRow >= 0)) {
                System.out.println("Please select a valid certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            
            alias = linuxStore.getAliasesList().get(selectedRow);
            System.out.println("Alias:: "+alias);
            
            // Unlike the Windows and Mac calls, the Linux lookup is passed this dialog as its
            // third argument.
            keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, this);

        }

        // A null or not-ready entry shows a message and keeps the dialog open so another
        // certificate can be tried.
        if (keystoreEntry == null) {
            javax.swing.JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }

        if (!keystoreEntry.isReady()) {
            javax.swing.JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }

        // The entry and then its private key are stored in Store, where the caller can read them
        // after the modal wait ends.
        Store.setKeystoreEntry(keystoreEntry);

        Store.setPrivatekey(keystoreEntry.getPrivateKey());

        // Hiding rather than disposing leaves signerstatus at "1", which tells the caller that
        // Decrypt succeeded.
        setVisible(false);
    }
    
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        
        // Answering NO or closing the prompt keeps the dialog open; YES disposes it, which also
        // ends the modal wait, and "-1" tells the caller the user exited.
        final int result = javax.swing.JOptionPane.showConfirmDialog(this, "Do you want to exit ?", "Cancel",
                javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
        if (result == javax.swing.JOptionPane.YES_OPTION) {
            signerstatus = "-1";
            dispose();
        }
    }

    /**
     * Accepts directories, so they stay browsable, and only the four exact-case extensions; a file
     * named key.Pfx is rejected.
     */
    private static class P12Filter extends javax.swing.filechooser.FileFilter {

        @Override
        public boolean accept(java.io.File f) {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx")
                    || f.getName().endsWith(".PFX") || f.isDirectory();
        }
        
        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    /**
     * Uses the same row-to-alias mapping as Decrypt, then opens the selected certificate in a
     * CertViewer.
     */
    private void viewCertificateActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println("@@@@@@@@@@@@@viewCertificateActionPerformed@@@@@@@@@@  " + getSize());

        String alias = null;
        Certificate certificate = null;
        
        if(osName.startsWith("Windows")) {
            
            final int selectedRow = jTableWindows.getSelectedRow();

            if (!(selectedRow < windowsStore.getAliasesList().size() && selectedRow >= 0)) {
                System.out.println("Please select a certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }

            alias = windowsStore.getAliasesList().get(selectedRow);
            // A lookup failure is printed and leaves certificate null, so the null check below
            // returns without any message.
            try {
                certificate = windowsStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        else if(osName.startsWith("Mac")) {
            
            final int selectedRow = jTableWindows.getSelectedRow();

            if (!(selectedRow < macStore.getAliasesList().size() && selectedRow >= 0)) {
                System.out.println("Please select a certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }

            alias = macStore.getAliasesList().get(selectedRow);

            try {
                certificate = macStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            
            final int selectedRow = jTableWindows.getSelectedRow();

            if (!(selectedRow < linuxStore.getAliasesList().size() && selectedRow >= 0)) {
                System.out.println("Please select a certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }

            alias = linuxStore.getAliasesList().get(selectedRow);

            try {
                certificate = linuxStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        try {
            
            if (certificate == null) {
                return;
            }

            // The cast assumes an X.509 certificate; a ClassCastException here is caught and
            // logged below.
            certViewer = new CertViewer(null, (X509Certificate) certificate);
            certViewer.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Hides rather than disposes on close, so the viewer stays in the field
                    // certViewer until the next view replaces it.
                    certViewer.setVisible(false);
                }
            }
            );
            // Each view builds a new CertViewer; the previous one is only hidden, never disposed.
            certViewer.setVisible(true);
            
        } catch (final Exception ex) {
            Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void jTableWindowsMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void jTableWindowsMouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void jTableWindowsMousePressed(java.awt.event.MouseEvent evt) {
    }

    
    /**
     * Runs on the window's close button. With DO_NOTHING_ON_CLOSE only a YES disposes the window
     * and sets signerstatus to "-1"; NO leaves the dialog open.
     */
    public void closemethod() {
        final int result = javax.swing.JOptionPane.showConfirmDialog(this, "Do you want to exit ?", "Cancel",
                javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
        if (result == javax.swing.JOptionPane.YES_OPTION) {
            signerstatus = "-1";
            dispose();
        }
    }

    /**
     * Read it after the constructor returns, since the constructor blocks while the dialog is
     * shown.
     */
    public String getSignerStatus() {
        return signerstatus;
    }

    public static void main(String args[]) {
        // Builds the dialog on the event dispatch thread with the literal input "null" and
        // disposes it once the constructor returns.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Websigner("null").dispose();
            }
        });
    }
    
    /**
     * Created by initComponents and null until it runs, which is why the constructor calls it
     * before touching any of them.
     */
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonSign;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLayeredPane jLayeredPaneWindows;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTable jTableWindows;
    private javax.swing.JTextArea jTextAreaTBS;
    private javax.swing.JButton viewCertificate;
    
}
