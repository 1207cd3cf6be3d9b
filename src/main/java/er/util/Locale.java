/*
 * Keeps the process-wide default locale and tells registered listeners when it changes. Listeners
 * are held in two ways: strongly, in a list they stay in until removed, or weakly, with the strong
 * reference stored as a client property on an owning component. An owned listener therefore lives
 * as long as its component and drops out of the weak list once the component is collected.
 * setLocale updates the JVM and Swing defaults, saves the language code through PropertyUtilities,
 * then calls every listener in both lists.
 */
package er.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class Locale {
	private static ArrayList<LocaleListener>	listenerList	= new ArrayList<LocaleListener>();
	private static ArrayList<WeakReference<LocaleListener>>	ownedList	= new ArrayList<WeakReference<LocaleListener>>();

	public static void addLocaleListener(LocaleListener listener) {
		listenerList.add(listener);
	}

	/**
	 * Adds a listener which is kept by its owner: it is dropped with the owner
	 * once nothing else refers to the owner.
	 */
	public static void addLocaleListener(JComponent owner, LocaleListener listener) {
		owner.putClientProperty(listener, listener);
		// Cleared references are pruned on each owned add, so the weak list does not grow with
		// components that have already been collected.
		ownedList.removeIf(r -> r.get() == null);
		ownedList.add(new WeakReference<LocaleListener>(listener));
	}

	/**
	 * Only searches the strong list; owner-bound listeners cannot be removed here.
	 */
	public static boolean removeLocaleListener(LocaleListener listener) {
		return listenerList.remove(listener);
	}

	public static void setLocale(java.util.Locale locale) {
		java.util.Locale oldLocale = java.util.Locale.getDefault();

		// Locales are compared by identity, so an equal but distinct Locale instance still updates
		// the defaults and fires events.
		if (oldLocale != locale) {
			java.util.Locale.setDefault(locale);
			javax.swing.JComponent.setDefaultLocale(locale);

			PropertyUtilities.setConfig("language",
					java.util.Locale.getDefault().getLanguage());

			notifyAllListener(new LocaleChangeEvent(oldLocale, locale));
		}
	}

	public static java.util.Locale getLocale() {
		return java.util.Locale.getDefault();
	}

	/**
	 * Notifies all of the listeners about the change in language.
	 * 
	 * @param e
	 */
	private static void notifyAllListener(LocaleChangeEvent e) {
		// The size is read on every pass, so a listener added during notification is also called
		// in this round.
		for (int i = 0; i < listenerList.size(); i++) {
			listenerList.get(i).localeChanged(e);
		}
		for (int i = 0; i < ownedList.size(); i++) {
			LocaleListener listener = ownedList.get(i).get();
			if (listener != null) {
				listener.localeChanged(e);
			}
		}
	}

	public static class LocaleChangeEvent {
		private java.util.Locale	oldLocale;
		private java.util.Locale	newLocale;

		private LocaleChangeEvent(java.util.Locale oldLocale,
				java.util.Locale newLocale) {
			this.oldLocale = oldLocale;
			this.newLocale = newLocale;
		}

		public java.util.Locale getOldLocale() {
			return oldLocale;
		}

		public java.util.Locale getNewLocale() {
			return newLocale;
		}
	}

	/**
	 * Returns a String and changes the output of that String according to the
	 * locale.
	 */
	public static class LocaleString implements LocaleListener {
		private String	str;
		private String	key;

		/**
		 * The text is looked up once here and is refreshed only if this object is itself
		 * registered as a listener.
		 */
		public LocaleString(String key) {
			this.key = key;
			str = PropertyUtilities.getMessage(this.key);
		}

		public String toString() {
			return str;
		}

		public void localeChanged(LocaleChangeEvent e) {
			str = PropertyUtilities.getMessage(key);
		}
	}

	public interface LocaleListener {
		public void localeChanged(LocaleChangeEvent e);
	} // interface LocaleListener
	
	
	/**
	 * The listener only sets text on later changes, so the caller must set the button's current
	 * text itself.
	 */
	public static void registerButtonText(AbstractButton b, String key) {
		addLocaleListener(b, new ButtonTextListener(b, key));
	}
	
	public static void registerLabelText(JLabel l, String key) {
		addLocaleListener(l, new LabelTextListener(l, key));
	}

	private static class ButtonTextListener implements LocaleListener {
		private AbstractButton b;
		private String key;
		
		private ButtonTextListener(AbstractButton b, String key) {
			this.b = b;
			this.key = key;
		}
		
		public void localeChanged(LocaleChangeEvent e) {
			b.setText(PropertyUtilities.getMessage(key));
		}
	}
	
	private static class LabelTextListener implements LocaleListener {
		private JLabel l;
		private String key;
		
		private LabelTextListener(JLabel l, String key) {
			this.l = l;
			this.key = key;
		}
		
		public void localeChanged(LocaleChangeEvent e) {
			l.setText(PropertyUtilities.getMessage(key));
		}
	}
} // class Locale
