/*
 * Drives the start screen's header buttons and the back key under Robolectric. Each check reads
 * which activity a click asked to start from the shadow activity's queue of started intents. The
 * single test runs in a fixed order: the PRO button, then settings and its back button, then a
 * recording screen that is recreated, started and backed out of, and last the start screen's own
 * back press. The recording part must come before the last step, because the final assertion
 * counts unbound service connections before and after that back press and expects exactly one
 * more.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The header's buttons and the back key. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void headerButtonsAndBackFromRootScreens() {
		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_goPRO).performClick();
		// next(a) takes the oldest intent still queued, so each assertion consumes the intent
		// raised by the click just before it.
		assertEquals(GoProActivity.class.getName(), next(a));
		a.findViewById(R.id.btn_opcoes).performClick();
		DefinicoesActivity d = Host.next(a);
		d.findViewById(R.id.btn_voltar).performClick();
		assertTrue(d.isFinishing());

		// A recording binds the app to its service. Back from a screen that is its task's root
		// opens the start screen.
		a.findViewById(R.id.btn_gravarPercurso).performClick();
		ActivityController<PercursoActivity> c = Host.controller(Host.next(a));
		// Turned, the screen holds its five tabs once.
		PercursoActivity p = c.recreate().get();
		// Five children after recreate() shows the tabs are added once and not appended again when
		// the activity is rebuilt.
		assertEquals(5, ((ViewGroup) p.findViewById(R.id.fl_container_percurso)).getChildCount());
		p.findViewById(R.id.btn_iniciar).performClick();
		Host.idle();
		p.findViewById(R.id.btn_voltar).performClick();
		assertTrue(p.isFinishing());
		assertEquals(EcraInicialActivity.class.getName(), next(p));
		// Gone within half a second: the chart tab's retries end with it.
		c.pause().stop().destroy();
		// Advancing the paused main looper by a full second runs every callback posted with a
		// delay up to that time, so a retry still scheduled after destroy would run here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Leaving the start screen stops the connection to the recording service.
		int desligadas = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(desligadas + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	/**
	 * Takes the next started intent off the shadow's queue; if the click started no activity, this
	 * throws a NullPointerException.
	 */
	private static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}
