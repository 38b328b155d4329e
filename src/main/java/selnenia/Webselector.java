/*
 * Shows a modal dialog where the user picks an input file (or, when Store.isFolder is set, a
 * folder) and an output folder for an encrypt or decrypt action read from Store. The constructor
 * builds the components, centres the dialog and shows it; because the dialog is modal, that last
 * call blocks until the user either confirms, which hides the dialog, or exits, which disposes it.
 * On confirm, the two chosen paths are handed to Store and signerstatus stays "1". On exit or
 * window close it becomes "-1", so a caller checks getSignerStatus() after the constructor
 * returns.
 */
package selnenia;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import selnenia.core.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class Webselector extends JDialog 
{

    /**
     * Outcome flag read through getSignerStatus(): "1" from construction and after a successful
     * confirm, "-1" once the user exits or closes the window.
     */
    String signerstatus= "1";
    String osName=null;
       
    /**
     * Returns only after the dialog is hidden or disposed, since setVisible(true) on a modal
     * dialog blocks the calling thread.
     */
    public Webselector() 
    {
        // Must be set before setVisible(true) at the end of the constructor; otherwise the
        // constructor would return at once, before any paths are chosen.
        setModal(true);
        try {
            // Throws UnsupportedLookAndFeelException on platforms where the Windows look and feel
            // is not supported; the exception is only printed and the current look and feel stays
            // in use.
            UIManager.setLookAndFeel(new WindowsLookAndFeel());   
        } catch (UnsupportedLookAndFeelException ex) {
           System.out.println (ex);
        }
        osName = System.getProperty("os.name");
        // Must run before the encrypt relabelling below, which overwrites the "Decrypt" text set
        // here, and before centring, which needs the size that pack() computes.
        initComponents();   
        getRootPane().setBorder(BorderFactory.createBevelBorder(
			   BevelBorder.LOWERED, Color.lightGray, Color.GRAY));
        // Handles the title-bar close so that it records "-1" the same way the Exit button does.
        addWindowListener(new WindowAdapter()
        {
                public void windowClosing(WindowEvent we)
                {
                        closemethod();
                }
        });
        // The icon is optional; a missing resource gives a null URL and the dialog simply keeps
        // the default icon.
        URL url = Util.class.getClassLoader().getResource("images/e_icon.png");
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }

        setTitle("emSigner");
       
        // The comparison ignores case, so "Encrypt" or "ENCRYPT" also relabel the button. Any
        // other action keeps the "Decrypt" label.
        if(Store.getAction().equalsIgnoreCase("encrypt")){
            jButtonSign.setText("Encrypt");
        }
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres using the packed size, for example a 1920x1080 screen and a 400x300 dialog give
        // the location (760, 390).
        setLocation(screenSize.width/2-getWidth()/2, screenSize.height/2 - getHeight()/2);

        // Blocks here until jButtonSignActionPerformed hides the dialog or
        // closemethod/jButtonCancelActionPerformed dispose it.
        setVisible(true);
    }

    /**
     * Creates the buttons, labels and read-only path fields, wires each button to its handler, and
     * lays them out with GroupLayout. It finishes with pack(), which fixes the dialog size used
     * for centring.
     */
    private void initComponents() {

        jButtonSign = new JButton();
        jButtonCancel = new JButton();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jTextFieldFile_TBE = new JTextField();
        jTextFieldFile_Out = new JTextField();
        BrowseInput = new JButton();
        BrowseOutput = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonSign.setBackground(new Color(0, 96, 172));
        jButtonSign.setFont(new Font("Calibri", Font.BOLD, 13));  
        jButtonSign.setForeground(new java.awt.Color(255, 255, 255));
        jButtonSign.setText("Decrypt");
          jButtonSign.setToolTipText("Click here to decrypt");
        jButtonSign.setBorder(null);
        jButtonSign.setContentAreaFilled(false);
        jButtonSign.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonSign.setFocusable(false);
        jButtonSign.setOpaque(true);
        jButtonSign.setRolloverIcon(new ImageIcon(getClass().getResource("/images/Decrypt_button2.png")));
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setBackground(new Color(0, 96, 172));
        jButtonCancel.setFont(new Font("Calibri", Font.BOLD, 13));
        jButtonCancel.setForeground(new java.awt.Color(255, 255, 255));
        jButtonCancel.setText("Exit");
          jButtonCancel.setToolTipText("Click here to exit");
        jButtonCancel.setBorder(null);
        jButtonCancel.setContentAreaFilled(false);
        jButtonCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonCancel.setFocusable(false);
        jButtonCancel.setOpaque(true);
        jButtonCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/Exit_button2.png")));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel2.setIcon(new ImageIcon(getClass().getResource("/images/logo_emsigner.png"))); 

        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel1.setForeground(new Color(102, 102, 102));
        jLabel1.setText("Copyright \u00a9 2017-18. Northwind Signing. All Rights Reserved");

        jLabel3.setText("Input File:");

        jLabel4.setText("Output Folder:");

        // The path fields are read-only, so their text can only come from browseFile and
        // browseFolder, which keeps them either empty or holding an absolute path.
        jTextFieldFile_TBE.setEditable(false);
       
        jTextFieldFile_Out.setEditable(false);

        BrowseInput.setText("Browse Input");
        BrowseInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                BrowseInputActionPerformed(evt);
            }
        });
        
        BrowseOutput.setText("Browse Output");
        BrowseOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                BrowseOutputActionPerformed(evt);
            }
        });

        // The inner panel has two rows, each with a label, a path field and a browse button.
        // Labels share one column and fields share another, so both fields start at the same x
        // position.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel4)
                    .add(jLabel3))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jTextFieldFile_TBE)
                    .add(jTextFieldFile_Out))
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                 .add(jPanel1Layout.createSequentialGroup()
                  .add(26, 26, 26)
                  .add(BrowseInput)
                  .add(18, 18, 18))
                 .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addPreferredGap( LayoutStyle.RELATED)
                .add(BrowseOutput,GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()))));

                // The rows are baseline-aligned with a fixed 18-pixel gap between them; the
                // trailing container gap may grow, which keeps the rows at the top.
                jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                 .add(jLabel3)
                 .add(jTextFieldFile_TBE,GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                 .add(BrowseInput))
                .add(18, 18, 18)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                  .add(jLabel4)
                  .add(jTextFieldFile_Out,GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(BrowseOutput))
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                    .add(0, 223, Short.MAX_VALUE)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, jLabel2, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                        .add(GroupLayout.TRAILING, jLabel1)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                            .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.UNRELATED)
                            .add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );       
        // Linking gives both buttons the larger of their widths, so the 69 of the sign button wins
        // over the 62 of Exit.
        layout.linkSize(new Component[] {jButtonCancel, jButtonSign}, GroupLayout.HORIZONTAL);



        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .add(18, 18, 18)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(28, 28, 28)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jLabel1)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Likewise both buttons get the taller height, 21 from Exit rather than 19.
        layout.linkSize(new Component[] {jButtonCancel, jButtonSign}, GroupLayout.VERTICAL);
        pack();
    }

    /**
     * Validates the input field first, then the output field, and shows an error and returns at
     * the first empty one, so the dialog stays open.
     */
    private void jButtonSignActionPerformed(java.awt.event.ActionEvent evt){                  
        
        if(jTextFieldFile_TBE.getText().equals("")){              
            // Only the wording of the message depends on Store.isFolder; the check itself is the
            // same for a file or a folder.
            if(Store.isFolder)
             JOptionPane.showMessageDialog(this, "Please browse the input folder", "Northwind Signing", 
                                          JOptionPane.ERROR_MESSAGE);
            else 
             JOptionPane.showMessageDialog(this, "Please browse the input file", "Northwind Signing", 
                                          JOptionPane.ERROR_MESSAGE);   
            return;
        }
        
        if(jTextFieldFile_Out.getText().equals("")){              
             JOptionPane.showMessageDialog(this, "Please browse the output Folder", "Northwind Signing", 
                                          JOptionPane.ERROR_MESSAGE);   
            return;
        }
        
        System.out.println("setting values");
        // Paths are stored before hiding the dialog, so they are already in Store when the blocked
        // constructor resumes.
        Store.setInput(jTextFieldFile_TBE.getText());
        Store.setOutput(jTextFieldFile_Out.getText());
        System.out.println("input "+jTextFieldFile_TBE.getText());
        System.out.println("output "+jTextFieldFile_Out.getText());
        // Hiding rather than disposing ends the modal wait while signerstatus keeps "1", marking a
        // confirmed choice.
        this.setVisible(false);
        
    }                                            


    /**
     * Asks for confirmation first; answering No or closing the prompt leaves the dialog open and
     * signerstatus unchanged.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {                                              
        int result = JOptionPane.showConfirmDialog(this,"Do you want to exit ?","Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION){                                  
              signerstatus = "-1";
              dispose();
        }
    }                                             
    
    /**
     * The returned "success"/"failure" string is ignored here; the text field itself carries the
     * result.
     */
    private void BrowseInputActionPerformed(ActionEvent evt) {
        browseFile();
    }
    
    private void BrowseOutputActionPerformed(ActionEvent evt) {
        browseFolder();
    }

    /**
     * Accepts names ending in .p12, .P12, .pfx or .PFX, plus directories so that the user can
     * navigate. A mixed-case ending such as ".Pfx" is rejected.
     */
    private static class P12Filter extends FileFilter 
    {
        public boolean accept(File f) 
        {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx") || f.getName().endsWith(".PFX") || f.isDirectory();
        }

        public String getDescription()
        {
            return "P12/PFX Files";
        }
    }
    /**
     * Called from the window listener on title-bar close; it marks the run as abandoned before
     * disposing, which also ends the modal wait.
     */
    public void closemethod()
    {
        signerstatus = "-1";
        dispose();
    }
    public String getSignerStatus()
    {
        return signerstatus;
    }

    /**
     * Opens a single-selection chooser for the input. It limits selection to directories when
     * Store.isFolder is set and to files otherwise. It returns "success" with the absolute path in
     * the input field, or "failure" otherwise.
     */
    public String browseFile()
    {
        String fileStatus ="";
        try {
            JFileChooser jfc = new JFileChooser();    
                // For an action other than encrypt or decrypt the chooser keeps its default title.
                if(Store.getAction().equalsIgnoreCase("encrypt")){
                 jfc.setDialogTitle("File to be Encrypted");   
                }
                else if(Store.getAction().equalsIgnoreCase("decrypt")) {
                    jfc.setDialogTitle("File to be Decrypted");
                }
                jfc.setFileView(new FileView() {});
                 jfc.setDialogType(JFileChooser.OPEN_DIALOG);
                 jfc.setMultiSelectionEnabled(false);
                 if(Store.isFolder)
                 jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                 else
                 jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // showDialog with a custom "OK" label returns APPROVE_OPTION only when the user
                // confirms a selection; cancel, close or an error return other values.
                int status = jfc.showDialog(this, "OK");
                
                if (status == JFileChooser.APPROVE_OPTION) 
                {
                    jTextFieldFile_TBE.setText(jfc.getSelectedFile().getAbsolutePath());
                    fileStatus = "success";
                }
                else 
                {
                    // A cancelled chooser clears any earlier selection, so the sign handler will
                    // then ask the user to browse again.
                    jTextFieldFile_TBE.setText("");
                    fileStatus = "failure";
                }
            } catch(Exception e)
            {
                System.out.println("P12EXCEPTION!!!!!!!!!");
                e.printStackTrace();            
                fileStatus = "failure";
            }
        return fileStatus;        
    }
    /**
     * Mirrors browseFile for the output field but always allows only directories, whatever
     * Store.isFolder says.
     */
    public String browseFolder(){
        String fileStatus ="";
        try {
            JFileChooser jfc = new JFileChooser();    
   
                 jfc.setDialogTitle("Output Folder");   
                 
                 jfc.setFileView(new FileView() {});
                 jfc.setDialogType(JFileChooser.OPEN_DIALOG);
                 jfc.setMultiSelectionEnabled(false);
                 
                 jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                 
                int status = jfc.showDialog(this, "OK");
                
                if (status == JFileChooser.APPROVE_OPTION) 
                {
                    jTextFieldFile_Out.setText(jfc.getSelectedFile().getAbsolutePath());
                    fileStatus = "success";
                }
                else 
                {
                    // As with the input, cancelling erases a previously chosen output folder.
                    jTextFieldFile_Out.setText("");
                    fileStatus = "failure";
                }
            } catch(Exception e)
            {
                System.out.println("P12EXCEPTION!!!!!!!!!");
                e.printStackTrace();            
                fileStatus = "failure";
            }
        return fileStatus;   
    }
    /**
     * Components created in initComponents; the handlers read the two text fields to obtain the
     * chosen paths.
     */
    private JButton jButtonCancel;
    private JButton jButtonSign;
    
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JTextField jTextFieldFile_TBE;
    private JTextField jTextFieldFile_Out;
    private JButton BrowseInput;
    private JButton BrowseOutput;
    
    /**
     * Builds the dialog on the event dispatch thread. The constructor blocks until the user
     * finishes, and dispose() then releases the hidden dialog when the user confirmed rather than
     * exited.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Webselector().dispose();
            }
        });
    }

}
