package er.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import er.view.MainFrame;

/**
 * Adds a line prefix showing the current Classname, Methodname and time to every logged text-line.
 * (Wrapper the System.out once at program startup.)
 */
public class Logger {

	/**
	 * Wraps System.out with the Log-Stream-Class and stores all messages in a logfile.
	 * If not possible, System.out will be wrapped instead.
	 * @return Returns true if a logfile could be created.
	 */
	public static boolean start() {
		try {

			// Reading the config here runs PropertyUtilities' static setup first, so its messages
			// still go to the original console streams.
			File log = new File(PropertyUtilities.getConfig("path.log")).getAbsoluteFile();
			log.getParentFile().mkdirs();
			String logfile = log.getAbsolutePath();

			// Both streams append to the same file with autoflush, so out and err lines interleave
			// in write order.
			PrintStream streamOut = new LogStream(new FileOutputStream(logfile, true));
			PrintStream streamErr = new ErrStream(new FileOutputStream(logfile, true));

			System.setOut(streamOut);
			System.setErr(streamErr);

			return true;
			
		} catch (Exception exc) {

			// When no logfile can be opened, both wrappers write to the console. Error lines also
			// go to System.out.
			PrintStream streamOut = new LogStream(System.out);
			PrintStream streamErr = new ErrStream(System.out);

			System.setOut(streamOut);
			System.setErr(streamErr);

			// This trace already passes through the new ErrStream, so the failure is queued for
			// the error dialog.
			exc.printStackTrace();

			return false;
		}
	}

	/**
	 * Generates the prefix-part of the line that gets printed.
	 * @return Prefix (actual time+filename+methodname)
	 */
	private static String getPrefix() {
		SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		StringBuffer buffer = new StringBuffer();
		Throwable t = new Throwable();
		StackTraceElement[] trace = t.getStackTrace();
		
		buffer.append(formattedDate.format(new Date()));
		buffer.append(" - ");
		
		// The debug flag is read again for every line, so changing it takes effect immediately.
		if(Boolean.parseBoolean(PropertyUtilities.getConfig("log.debug"))) {
			
			buffer.append(Thread.currentThread().getName());
			buffer.append(" - ");
			// Index 0 is getPrefix and 1 is the overriding println, so 2 is the frame that called
			// println directly.
			buffer.append(trace[2].toString());
			
		} else {
			
			String caller = trace[2].getFileName().replaceAll(".java", "");
			String method = trace[2].getMethodName();
			
			buffer.append(caller);
			buffer.append(new StringBuilder(".").append(method).append("()").toString());
		}
		
		buffer.append(": ");

		return buffer.toString();
	}

	/**
	 * Inner Class to log the System.out-stream.
	 */
	static class LogStream extends PrintStream {

		/**
		 * This holds whatever System.out was when the stream was built, before start() replaces
		 * it.
		 */
		protected PrintStream standard = System.out;

		LogStream(OutputStream stream) {
			super(stream, true);
			// When wrapping System.out itself, drop the echo so each line is not printed twice.
			if(stream == standard)
				standard = null;
		}

		/**
		 * Logs an Object and calls println().
		 * @param obj The Object to print.
		 */
		public void println(Object obj) {
			String message;

			if (obj == null)
				message = "null";
			else
				message = obj.toString();

			message = new StringBuilder(Logger.getPrefix()).append(message).toString();

			if (standard != null) standard.println(message);
			super.println(message);
		}
		
		/**
		 * Prints a message to the Logfile and Standard-Out.
		 * Handles the Logging-Levels.
		 * @param message
		 */
		public void println(String message) {
			
			// A line such as "debug3Loading" prints "Loading" only if log.debug is true and 3 <=
			// log.debug.level.
			if(message != null && message.startsWith("debug")) {
				
				if(!Boolean.parseBoolean(PropertyUtilities.getConfig("log.debug"))) {
					return;
				}
				
				message = message.replaceFirst("debug", "");
				
				try {
					
					if(Byte.parseByte(new StringBuilder().append(message.charAt(0)).toString()) 
							> 
							Byte.parseByte(PropertyUtilities.getConfig("log.debug.level"))) {
						return;
					}
					
					message = message.substring(1);
					
				} catch(Exception exc) {
					
					// A missing or non-digit level character, or an unreadable configured level,
					// drops the line silently.
					return;
				}
				
			}
			
			message = new StringBuilder(Logger.getPrefix()).append(message).toString();

			if (standard != null) standard.println(message);
			super.println(message);
		}
			
	}

	/**
	 * Inner Class to log the System.err-stream.
	 */
	static class ErrStream extends PrintStream {

		protected PrintStream standard = System.out;
		ArrayList<String> messages;
		Timer delay;

		ErrStream(OutputStream stream) {
			super(stream, true);
			if(stream == standard)
				standard = null;
			
			messages = new ArrayList<String>();
			// Error lines are gathered for 100 ms after the first one, then logged together and
			// shown in one dialog on the Swing event thread.
			delay = new Timer(100, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					
					StringBuffer message = new StringBuffer();
					
					synchronized (messages) {
						
						// A Swing Timer repeats by default, so it is stopped to fire once per
						// batch.
						delay.stop();
						// A batch whose first line mentions ShutdownException is discarded without
						// being logged.
						if(messages.get(0).contains("ShutdownException")) {
							messages.clear();
							return;
						}
						
						while (!messages.isEmpty()) {
							message.append(new StringBuilder(messages.remove(0)).append("\n").toString());
						}
					}
					
					if(standard != null) standard.println(message);
					superPrintln(message.toString());
					message.append(new StringBuilder("\n\n").append(PropertyUtilities.getMessage("error.hint")).toString());
					
					// The dialog shows only the first queued line plus the hint. The full batch
					// was already written above.
					JOptionPane.showMessageDialog(MainFrame.getInstance(), message.substring(0, message.indexOf("\n")) + message.substring(message.lastIndexOf("\n\n")), "Error", JOptionPane.ERROR_MESSAGE);
				}
				
			});
		}
		
		/**
		 * Lets the listener write without going through the overridden println, which would queue
		 * the text again.
		 */
		final void superPrintln(String message) {
			super.println(message);
		}

		/**
		 * Logs an Object and calls println().
		 * @param obj The Object to print.
		 */
		public void println(Object obj) {
			String message = String.valueOf(obj);

			message = new StringBuilder(Logger.getPrefix()).append(message).toString();

			// The lock is needed because println runs on any thread while the timer drains the
			// list on the event thread.
			synchronized (messages) {
				messages.add(message);
				if(!delay.isRunning())
					delay.start();
			}
		}
		
		/**
		 * Prints a message to the Logfile and Standard-Out.
		 * Handles the Logging-Levels.
		 * @param message
		 */
		public void println(String message) {	
			message = new StringBuilder(Logger.getPrefix()).append(message).toString();

			synchronized (messages) {
				messages.add(message);
				if(!delay.isRunning())
					delay.start();
			}
		}
			
	}

}
