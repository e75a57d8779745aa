/*
 * Round trip on the test database. It exports, adds two targets to the XLIFF, and checks that a
 * file whose cy:db names another database is rejected with -1. Importing the real file then
 * updates 7 records, stores the texts unchanged and published, and leaves no pending change.
 * Exporting first keeps the file in step with the current database state.
 */
package cyrotro.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cyrotro.bdjoomla.BDJoomla;

/**
 * Ida y vuelta sobre la base de datos de sustitución: exportación, traducción
 * del XLIFF e importación, que rechaza el fichero de otra base de datos.
 * Corre tras ExportaTest, pues cambia la base de datos.
 */
public class ImportaTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void importaTraducciones() throws Exception {
        BDJoomla conexion = new BDJoomla("localhost", "3306", "cyrotro", "cyrotro", "joomla", "jos", null);
        assertNull(Principal.compruebaJoomla(conexion));
        // The space, plus sign and ampersand in the folder name pass through File.toURI in importa
        // before the path reaches XQuery.
        String nombre = new File(carpeta.newFolder("I+D & textos"), "en").getPath();
        Principal.exporta(conexion, "2", nombre, null);
        Path xlf = Path.of(nombre + ".xlf");
        // The French target contains apostrophes and backslashes so the assertion below can check
        // that they reach the database unchanged.
        String traducido = Files.readString(xlf)
                .replace("<source>Artículos generales &amp; avisos</source>",
                        "<source>Artículos generales &amp; avisos</source><target>Articles d'ordre général &amp; avis 'C:\\Avis\\'</target>")
                .replace("<source>Hola <b>mundo</b> y más</source>",
                        "<source>Hola <b>mundo</b> y más</source><target>Hello <b>world</b> and more</target>");
        // compruebaXMLImportar fails on the other db, so importa returns -1 before any statement
        // is run.
        Files.writeString(xlf, traducido.replace("cy:db=\"joomla\"", "cy:db=\"otra\""));
        assertEquals(-1, Principal.importa(conexion, xlf.toString(), true, null));
        Files.writeString(xlf, traducido);
        // The 7 is the sum of what modificarJoomfish reports for the new statements and the
        // modified ones.
        assertEquals(7, Principal.importa(conexion, xlf.toString(), true, null));

        // Ids 5 and 7 are the two translated records, and published is 1 because publicar was
        // true.
        ResultSet filas = conexion.consultaImportacion(
                "SELECT id, value, published FROM jos_falang_content WHERE id IN (5, 7) ORDER BY id");
        filas.next();
        assertEquals("Articles d'ordre général & avis 'C:\\Avis\\' 1", filas.getString(2) + " " + filas.getInt(3));
        filas.next();
        assertEquals("Hello <b>world</b> and more 1", filas.getString(2) + " " + filas.getInt(3));
        // After the import, no pending change remains for introtext in lang_id "2".
        assertFalse(conexion.consultaImportacion(
                conexion.recogeCambiosJoomla("2", "content", "introtext", "id")).next());
        conexion.cerrar_conexion();
    }
}
