package calrarel;

import unnamed.HandlerUI;
import unnamed.TBHandlerTmplt;
import unnamed.THJava;
import unnamed.TextBoxHandler;
import unnamed.aa;
import unnamed.ab;
import unnamed.af;
import unnamed.ag;
import unnamed.aj;
import unnamed.al;
import unnamed.an;
import unnamed.ap;
import unnamed.ar;
import unnamed.as;
import unnamed.at;
import unnamed.b;
import unnamed.bb;
import unnamed.bc;
import unnamed.bd;
import unnamed.bf;
import unnamed.bg;
import unnamed.bi;
import unnamed.bj;
import unnamed.e;
import unnamed.o;
import unnamed.pinger;
import unnamed.u;
import unnamed.v;
import unnamed.y;

/**
 * Holds only static dispatch, and being abstract keeps it from being instantiated. Both methods
 * list the same names, so a class added to one belongs in the other as well.
 */
public abstract class ClassManager {
	// Re-runs the static initialisation of the class with the given simple name.
	public static void reinitClass(final String className) {
		// The name is matched exactly and case-sensitively against the simple name, with no
		// package. A null name throws NullPointerException here, and an unlisted name falls
		// through and does nothing.
		if (className.equals("aa")) {
			// Calling a static method first initialises the class if the JVM has not yet done so.
			// The first call for a class therefore runs its own static initialiser before this
			// method.
			aa.staticClinitSuperClone();
		} else if (className.equals("ab")) {
			ab.staticClinitSuperClone();
		} else if (className.equals("af")) {
			af.staticClinitSuperClone();
		} else if (className.equals("ag")) {
			ag.staticClinitSuperClone();
		} else if (className.equals("aj")) {
			aj.staticClinitSuperClone();
		} else if (className.equals("al")) {
			al.staticClinitSuperClone();
		} else if (className.equals("an")) {
			an.staticClinitSuperClone();
		} else if (className.equals("ap")) {
			ap.staticClinitSuperClone();
		} else if (className.equals("ar")) {
			ar.staticClinitSuperClone();
		} else if (className.equals("as")) {
			as.staticClinitSuperClone();
		} else if (className.equals("at")) {
			at.staticClinitSuperClone();
		} else if (className.equals("b")) {
			b.staticClinitSuperClone();
		} else if (className.equals("bb")) {
			bb.staticClinitSuperClone();
		} else if (className.equals("bc")) {
			bc.staticClinitSuperClone();
		} else if (className.equals("bd")) {
			bd.staticClinitSuperClone();
		} else if (className.equals("bf")) {
			bf.staticClinitSuperClone();
		} else if (className.equals("bg")) {
			bg.staticClinitSuperClone();
		} else if (className.equals("bi")) {
			bi.staticClinitSuperClone();
		} else if (className.equals("bj")) {
			bj.staticClinitSuperClone();
		} else if (className.equals("e")) {
			e.staticClinitSuperClone();
		} else if (className.equals("HandlerUI")) {
			HandlerUI.staticClinitSuperClone();
		} else if (className.equals("o")) {
			o.staticClinitSuperClone();
		} else if (className.equals("TBHandlerTmplt")) {
			TBHandlerTmplt.staticClinitSuperClone();
		} else if (className.equals("TextBoxHandler")) {
			TextBoxHandler.staticClinitSuperClone();
		} else if (className.equals("THJava")) {
			THJava.staticClinitSuperClone();
		} else if (className.equals("u")) {
			u.staticClinitSuperClone();
		} else if (className.equals("v")) {
			v.staticClinitSuperClone();
		} else if (className.equals("y")) {
			y.staticClinitSuperClone();
		} else if (className.equals("pinger")) {
			pinger.staticClinitSuperClone();
		}
	}

	// Clears the static state of the class with the given simple name.
	public static void cleanClass(final String className) {
		// Matching follows the same rules as reinitClass: null throws here, and unknown names are
		// ignored without any error.
		if (className.equals("aa")) {
			// If the class was never initialised, this call triggers its static initialiser first,
			// so that state is built and then cleared.
			aa.staticSuperCleaningRoutine();
		} else if (className.equals("ab")) {
			ab.staticSuperCleaningRoutine();
		} else if (className.equals("af")) {
			af.staticSuperCleaningRoutine();
		} else if (className.equals("ag")) {
			ag.staticSuperCleaningRoutine();
		} else if (className.equals("aj")) {
			aj.staticSuperCleaningRoutine();
		} else if (className.equals("al")) {
			al.staticSuperCleaningRoutine();
		} else if (className.equals("an")) {
			an.staticSuperCleaningRoutine();
		} else if (className.equals("ap")) {
			ap.staticSuperCleaningRoutine();
		} else if (className.equals("ar")) {
			ar.staticSuperCleaningRoutine();
		} else if (className.equals("as")) {
			as.staticSuperCleaningRoutine();
		} else if (className.equals("at")) {
			at.staticSuperCleaningRoutine();
		} else if (className.equals("b")) {
			b.staticSuperCleaningRoutine();
		} else if (className.equals("bb")) {
			bb.staticSuperCleaningRoutine();
		} else if (className.equals("bc")) {
			bc.staticSuperCleaningRoutine();
		} else if (className.equals("bd")) {
			bd.staticSuperCleaningRoutine();
		} else if (className.equals("bf")) {
			bf.staticSuperCleaningRoutine();
		} else if (className.equals("bg")) {
			bg.staticSuperCleaningRoutine();
		} else if (className.equals("bi")) {
			bi.staticSuperCleaningRoutine();
		} else if (className.equals("bj")) {
			bj.staticSuperCleaningRoutine();
		} else if (className.equals("e")) {
			e.staticSuperCleaningRoutine();
		} else if (className.equals("HandlerUI")) {
			HandlerUI.staticSuperCleaningRoutine();
		} else if (className.equals("o")) {
			o.staticSuperCleaningRoutine();
		} else if (className.equals("TBHandlerTmplt")) {
			TBHandlerTmplt.staticSuperCleaningRoutine();
		} else if (className.equals("TextBoxHandler")) {
			TextBoxHandler.staticSuperCleaningRoutine();
		} else if (className.equals("THJava")) {
			THJava.staticSuperCleaningRoutine();
		} else if (className.equals("u")) {
			u.staticSuperCleaningRoutine();
		} else if (className.equals("v")) {
			v.staticSuperCleaningRoutine();
		} else if (className.equals("y")) {
			y.staticSuperCleaningRoutine();
		} else if (className.equals("pinger")) {
			pinger.staticSuperCleaningRoutine();
		}
	}
}
