package selnenia;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Finds and drives, from the test thread, the windows that the dialogs open.
 */
public final class Gui {

    private static final long WAIT_MILLIS = 20000;

    private Gui() {
    }

    /**
     * Opens a modal dialog on the event thread, as the mains do; the task ends when it returns.
     */
    public static <T> FutureTask<T> open(Callable<T> opener) {
        FutureTask<T> task = new FutureTask<T>(opener);
        EventQueue.invokeLater(task);
        return task;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Waits for a component of the type that passes the test in a showing window.
     */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) throws InterruptedException {
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && found[0] == null) {
                    found[0] = in(window, type, test);
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * The first component of the type inside the container that passes the test, or null.
     */
    public static <T extends Component> T in(Component component, Class<T> type, Predicate<T> test) {
        if (type.isInstance(component) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = in(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static JButton button(String text) throws InterruptedException {
        return find(JButton.class, button -> text.equals(button.getText()));
    }

    /**
     * Clicks later on the event thread, since the click may open a modal window.
     */
    public static void click(AbstractButton button) {
        EventQueue.invokeLater(button::doClick);
    }

    public static void click(String text) throws InterruptedException {
        click(button(text));
    }

    /**
     * Waits for a message or a question, answers it with the option and gives its message.
     */
    public static String answer(int option) throws InterruptedException {
        JOptionPane pane = find(JOptionPane.class, any -> true);
        EventQueue.invokeLater(() -> pane.setValue(option));
        waitUntil(() -> !pane.isShowing());
        return String.valueOf(pane.getMessage());
    }

    public static JFileChooser chooser() throws InterruptedException {
        return find(JFileChooser.class, any -> true);
    }

    /**
     * Approves the file in the chooser, or cancels it when the file is null.
     */
    public static void choose(JFileChooser chooser, File file) throws InterruptedException {
        EventQueue.invokeLater(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        waitUntil(() -> !chooser.isShowing());
    }

    /**
     * Closes every window that a test left open, so that the next test finds only its own.
     */
    public static void closeAll() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /**
     * Types the PIN into the password prompt and presses the button ("OK" or "Cancel").
     */
    public static void enterPin(String pin, String buttonText) throws Exception {
        JPasswordField field = find(JPasswordField.class, any -> true);
        Window prompt = SwingUtilities.getWindowAncestor(field);
        EventQueue.invokeAndWait(() -> field.setText(pin));
        click(in(prompt, JButton.class, button -> buttonText.equals(button.getText())));
        waitUntil(() -> !prompt.isShowing());
    }
}
