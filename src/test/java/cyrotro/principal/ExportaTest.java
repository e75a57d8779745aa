/*
 * Exports the pending translations of lang_id "2" into a temporary folder, then parses the
 * intermediate XML and the XLIFF. It checks the number of records and their order, id, type and
 * text, and that record 2 keeps its HTML as elements.
 */
package cyrotro.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import cyrotro.bdjoomla.BDJoomla;

/**
 * Exportación de las traducciones pendientes de la base de datos de
 * sustitución a XML y XLIFF
 */
public class ExportaTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Namespace awareness is needed for getElementsByTagNameNS to find the XLIFF trans-unit
     * elements further down.
     */
    static Document lee(File fichero) throws Exception {
        DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
        factoria.setNamespaceAware(true);
        return factoria.newDocumentBuilder().parse(fichero);
    }

    @Test
    public void exportaNuevosYModificados() throws Exception {
        BDJoomla conexion = new BDJoomla("localhost", "3306", "cyrotro", "cyrotro", "joomla", "jos", null);
        assertNull(Principal.compruebaJoomla(conexion));
        // The base path has no extension: exporta writes nombre plus CADENA_TEMPORAL, and
        // xml2xliff produces nombre plus ".xlf".
        String nombre = new File(carpeta.getRoot(), "en").getPath();
        // The 7 is the sum of new and modified rows over every field returned by
        // inspeccionarTablasCambios. A null parent is passed because no window exists.
        assertEquals(7, Principal.exporta(conexion, "2", nombre, null));
        conexion.cerrar_conexion();

        NodeList registros = lee(new File(nombre + Principal.CADENA_TEMPORAL)).getElementsByTagName("record_falang");
        assertEquals(7, registros.getLength());
        // One line per record, such as "7modificado: Hola mundo y más", so the whole sequence is
        // compared in a single assertion.
        StringBuilder tipos = new StringBuilder();
        Element html = null;
        for (int i = 0; i < registros.getLength(); i++) {
            Element registro = (Element) registros.item(i);
            Element valor = (Element) registro.getElementsByTagName("value_falang").item(0);
            tipos.append(registro.getAttribute("id")).append(registro.getAttribute("type"))
                    .append(": ").append(valor.getTextContent()).append('\n');
            if (registro.getAttribute("id").equals("2")) {
                html = valor;
            }
        }
        // getTextContent undoes the escaping, so "&amp;" reads as "&". Record 2 shows its
        // paragraphs run together because its markup was kept as child elements.
        assertEquals("5nuevo: Artículos generales & avisos\n"
                + "3nuevo: La historia de la región & más\n"
                + "2nuevo: Texto de bienvenida para todos los visitantes.Gracias & hasta pronto.\n"
                + "7modificado: Hola mundo y más\n"
                + "1nuevo: Bienvenidos\n"
                + "6modificado: Historia\n"
                + "4nuevo: Inicio\n", tipos.toString());
        // Record 2 passed analizaFragmento after HtmlParse, so value_falang holds a p element with
        // one i and one br rather than escaped text.
        assertEquals("p", ((Element) html.getFirstChild()).getTagName());
        assertEquals(1, html.getElementsByTagName("i").getLength());
        assertEquals(1, html.getElementsByTagName("br").getLength());

        Document xliff = lee(new File(nombre + ".xlf"));
        // Each exported record must become exactly one XLIFF 1.2 trans-unit.
        assertEquals(7, xliff.getElementsByTagNameNS("urn:oasis:names:tc:xliff:document:1.2", "trans-unit").getLength());
    }
}
