package er;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import er.view.MainFrame;

/**
 * Test helper: starts XERDi once per test JVM the way its users start it (er.Main), and drives the
 * running program on the event dispatch thread with real mouse events.
 */
public final class AppFixture {

	public interface Task {
		void run() throws Exception;
	}

	/**
	 * Guards er.Main so it runs only once per test JVM; start() is synchronized, so concurrent
	 * callers cannot both launch it.
	 */
	private static boolean started;

	private AppFixture() {
	}

	/** Runs er.Main with "noNative" once and waits until the main window shows. */
	public static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			Main.main(new String[] { "noNative" });
		}
		// Polls at most 200 times, 50 ms apart (about 10 s), for the main window to show, then
		// goes on whether or not it does.
		for (int i = 0; i < 200 && !onEdt(() -> MainFrame.getInstance().isShowing()); i++) {
			Thread.sleep(50);
		}
		idle();
	}

	/** File > New: a new empty diagram, made current; returns it. */
	public static Project newProject() throws Exception {
		start();
		return onEdt(() -> {
			Project.setCurrentProject(new Project());
			return Project.getCurrentProject();
		});
	}

	public static void onEdt(Task task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		// EventQueue.invokeAndWait throws an Error when called from the event thread itself, so a
		// task already on it runs directly.
		if (EventQueue.isDispatchThread()) {
			return task.call();
		}
		AtomicReference<T> result = new AtomicReference<>();
		// An exception from the task is carried back and rethrown as is on the calling thread, not
		// wrapped.
		AtomicReference<Exception> error = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Waits until the event queue has handled what was posted so far. */
	public static void idle() throws Exception {
		// Three round trips with short pauses also let events posted while handling the earlier
		// ones, such as invokeLater calls from handlers, run before returning.
		for (int i = 0; i < 3; i++) {
			EventQueue.invokeAndWait(() -> { });
			Thread.sleep(20);
		}
	}

	/** Sends one mouse event of the given id to the component, on the event thread. */
	public static void mouse(Component c, int id, int x, int y, int modifiers, int clicks) throws Exception {
		// A move has no button, a right-button mask means BUTTON3, and anything else is taken as
		// the left button.
		int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3
				: id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		// Pressed and dragged events carry the held button's down mask; released and clicked carry
		// none because the button is already up; moves keep the modifiers given.
		if (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED) {
			modifiers |= button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		} else if (id != MouseEvent.MOUSE_MOVED) {
			modifiers &= ~(InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
		}
		// Only a right press is flagged as a popup trigger.
		boolean popup = button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED;
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks, popup, button);
		onEdt(() -> c.dispatchEvent(e));
		idle();
	}

	public static void move(Component c, int x, int y) throws Exception {
		mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0, 0);
	}

	/** A left click (press, release, click) with the given modifiers, e.g. InputEvent.CTRL_DOWN_MASK. */
	public static void click(Component c, int x, int y, int modifiers, int clicks) throws Exception {
		move(c, x, y);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, modifiers, clicks);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, modifiers, clicks);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y, modifiers, clicks);
	}

	/** Presses at (x1,y1), drags in steps to (x2,y2) and releases there. */
	public static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		move(c, x1, y1);
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 0, 1);
		// Five evenly spaced drag steps with integer division; from (0,0) to (100,50) they are
		// (20,10), (40,20), (60,30), (80,40), (100,50).
		for (int i = 1; i <= 5; i++) {
			mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0, 0);
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0, 1);
	}

	/**
	 * Answers the next modal dialog that shows within the timeout by pressing its button with the given text;
	 * start it before the call that opens the dialog. Returns the thread; join it to wait for the answer.
	 */
	public static Thread answer(String buttonText) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				try {
					Thread.sleep(50);
					AtomicReference<AbstractButton> b = new AtomicReference<>();
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing()) {
								b.compareAndSet(null, find(w, buttonText));
							}
						}
					});
					if (b.get() != null) {
						// Clicked in a later event so the search's own event-thread task ends
						// first.
						SwingUtilities.invokeLater(b.get()::doClick);
						return;
					}
				} catch (Exception e) {
					// Any failure, such as an interrupt, ends the search silently.
					return;
				}
			}
		});
		// A daemon thread, so a dialog that never shows does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Depth-first search; the first button whose text matches exactly is returned, or null if none
	 * does.
	 */
	private static AbstractButton find(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				AbstractButton b = find(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
