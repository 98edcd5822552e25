/*
 * Maps short name strings to twenty-one fixed classes and calls a static routine on the matching
 * class. reinitClass calls that class's staticClinitSuperClone, and cleanClass calls its
 * staticSuperCleaningRoutine. Both methods keep the same name-to-class table by hand. A class
 * added to one chain therefore needs a matching branch in the other, or it can be cleaned but
 * never reinitialised, or the reverse. The class holds no state of its own, so every effect lives
 * in the target classes.
 */
package calrarel;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Canvas;
import unnamed.Clipboard;
import unnamed.Draw;
import unnamed.Flags;
import unnamed.FontStore;
import unnamed.FormField;
import unnamed.HistoryList;
import unnamed.ListBox;
import unnamed.MenuStore;
import unnamed.Panel;
import unnamed.PhoneDialer;
import unnamed.Preferences;
import unnamed.Screen;
import unnamed.Sprites;
import unnamed.State;
import unnamed.Strings;
import unnamed.THJava;
import unnamed.TextBoxHandler;
import unnamed.TextPopup;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and is used
 * through its static methods.
 */
public abstract class ClassManager {
	// Re-runs the static initialisation of the class with the given simple name.
	public static void reinitClass(final String className) {
		// Matching uses String.equals, so it is exact and case-sensitive: "AA" or a
		// package-qualified name matches nothing. A null argument throws NullPointerException at
		// this first comparison. A name outside the table falls through every branch, and the call
		// returns having done nothing.
		if (className.equals("aa")) {
			Canvas.staticClinitSuperClone();
		} else if (className.equals("ab")) {
			Clipboard.staticClinitSuperClone();
		} else if (className.equals("ac")) {
			TextPopup.staticClinitSuperClone();
		} else if (className.equals("af")) {
			FormField.staticClinitSuperClone();
		} else if (className.equals("ag")) {
			Draw.staticClinitSuperClone();
		} else if (className.equals("aj")) {
			Flags.staticClinitSuperClone();
		} else if (className.equals("al")) {
			BitmapFont.staticClinitSuperClone();
		} else if (className.equals("an")) {
			FontStore.staticClinitSuperClone();
		} else if (className.equals("ap")) {
			HistoryList.staticClinitSuperClone();
		} else if (className.equals("ar")) {
			Preferences.staticClinitSuperClone();
		} else if (className.equals("as")) {
			Screen.staticClinitSuperClone();
		} else if (className.equals("at")) {
			Sprites.staticClinitSuperClone();
		} else if (className.equals("b")) {
			State.staticClinitSuperClone();
		} else if (className.equals("bb")) {
			Strings.staticClinitSuperClone();
		} else if (className.equals("bc")) {
			Panel.staticClinitSuperClone();
		} else if (className.equals("o")) {
			ListBox.staticClinitSuperClone();
		} else if (className.equals("p")) {
			PhoneDialer.staticClinitSuperClone();
		} else if (className.equals("r")) {
			MenuStore.staticClinitSuperClone();
		} else if (className.equals("TextBoxHandler")) {
			TextBoxHandler.staticClinitSuperClone();
		} else if (className.equals("THJava")) {
			THJava.staticClinitSuperClone();
		} else if (className.equals("u")) {
			Button.staticClinitSuperClone();
		}
	}

	// Clears the static state of the class with the given simple name.
	public static void cleanClass(final String className) {
		// Uses the same keys in the same order as reinitClass. As there, an unknown name is
		// silently ignored and null throws NullPointerException.
		if (className.equals("aa")) {
			Canvas.staticSuperCleaningRoutine();
		} else if (className.equals("ab")) {
			Clipboard.staticSuperCleaningRoutine();
		} else if (className.equals("ac")) {
			TextPopup.staticSuperCleaningRoutine();
		} else if (className.equals("af")) {
			FormField.staticSuperCleaningRoutine();
		} else if (className.equals("ag")) {
			Draw.staticSuperCleaningRoutine();
		} else if (className.equals("aj")) {
			Flags.staticSuperCleaningRoutine();
		} else if (className.equals("al")) {
			BitmapFont.staticSuperCleaningRoutine();
		} else if (className.equals("an")) {
			FontStore.staticSuperCleaningRoutine();
		} else if (className.equals("ap")) {
			HistoryList.staticSuperCleaningRoutine();
		} else if (className.equals("ar")) {
			Preferences.staticSuperCleaningRoutine();
		} else if (className.equals("as")) {
			Screen.staticSuperCleaningRoutine();
		} else if (className.equals("at")) {
			Sprites.staticSuperCleaningRoutine();
		} else if (className.equals("b")) {
			State.staticSuperCleaningRoutine();
		} else if (className.equals("bb")) {
			Strings.staticSuperCleaningRoutine();
		} else if (className.equals("bc")) {
			Panel.staticSuperCleaningRoutine();
		} else if (className.equals("o")) {
			ListBox.staticSuperCleaningRoutine();
		} else if (className.equals("p")) {
			PhoneDialer.staticSuperCleaningRoutine();
		} else if (className.equals("r")) {
			MenuStore.staticSuperCleaningRoutine();
		} else if (className.equals("TextBoxHandler")) {
			TextBoxHandler.staticSuperCleaningRoutine();
		} else if (className.equals("THJava")) {
			THJava.staticSuperCleaningRoutine();
		} else if (className.equals("u")) {
			// There is no final else, so nothing reports a name that matched no branch.
			Button.staticSuperCleaningRoutine();
		}
	}
}
