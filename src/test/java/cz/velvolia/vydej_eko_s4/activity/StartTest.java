/*
 * Starts the terminal with the shared base data and checks the state right after start: the loaded
 * diner, kind and order lists, the export files, the start log line, the running server thread and
 * which main buttons show.
 */
package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;

import cz.velvolia.vydej_eko_s4.R;

public class StartTest extends Terminal {

    @Test
    public void terminalSeSpustiANacteData() throws Exception {
        spust(ZAKLADNI_DATA, "");

        assertEquals(2, MainActivity.kolStravnik.size());
        assertEquals(2, MainActivity.kolDruhyJid.size());
        assertEquals(2, MainActivity.kolObjStravniku.size());
        assertTrue(new File(data, "vydej.exp").exists());
        assertEquals("V", cti("kontrola.exp"));
        cekej(() -> cti("protokol.exp").contains("Program spuštěn"));
        assertNotNull(main.serverThread);
        assertTrue(main.serverThread.isAlive());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonPorce).getVisibility());
        // Issue by name stays hidden when its preference has not been set.
        assertEquals(View.GONE, main.findViewById(R.id.buttonNajmeno).getVisibility());
    }
}
