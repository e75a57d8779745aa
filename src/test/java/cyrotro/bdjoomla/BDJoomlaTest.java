/*
 * Checks against the test database that the jos prefix is accepted as Joomla with Falang and lists
 * exactly two published languages in a fixed order and format. With the same server and database,
 * the wp prefix fails both checks.
 */
package cyrotro.bdjoomla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Conexión con la base de datos Joomla de sustitución (stubs/bd-joomla.sh)
 */
public class BDJoomlaTest {

    @Test
    public void compruebaJoomlaFalangYLenguasPublicadas() {
        BDJoomla conexion = new BDJoomla("localhost", "3306", "cyrotro", "cyrotro", "joomla", "jos", null);
        assertTrue(conexion.conexionOk());
        assertTrue(conexion.esBDJoomla());
        assertTrue(conexion.estaJoomfish());
        JComboBox<String> lenguas = new JComboBox<String>();
        conexion.cargarLenguas(lenguas, null);
        assertEquals(2, lenguas.getItemCount());
        // The padded format matters because eligeLengua trims the item and splits it on
        // whitespace. "    1  es-ES" becomes "1  es-ES", and its first token "1" is the lang_id.
        assertEquals("    1  es-ES", lenguas.getItemAt(0));
        assertEquals("    2  en-GB", lenguas.getItemAt(1));
        conexion.cerrar_conexion();

        // Only the prefix changes, so both checks depend on the table prefix alone.
        BDJoomla otroPrefijo = new BDJoomla("localhost", "3306", "cyrotro", "cyrotro", "joomla", "wp", null);
        assertFalse(otroPrefijo.esBDJoomla());
        assertFalse(otroPrefijo.estaJoomfish());
        otroPrefijo.cerrar_conexion();
    }
}
