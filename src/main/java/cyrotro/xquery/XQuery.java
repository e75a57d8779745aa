/*
 * Parses an exported translation XML with XMLBeans and runs XQuery expressions over it. The
 * queries check which database the file came from and turn its records into parameterised SQL
 * UPDATE statements for the _falang_content table. The constructor parses the document once.
 * ejecutaFraseNuevos or ejecutaFraseModificados fills a shared result array, and siguienteRegistro
 * then walks that array one statement at a time. ejecutaFraseAtributos and
 * siguienteRegistroAtributos walk the attributes of modified records in the same way. The values
 * for each record are kept in fields and read through the getters after each step call. Every
 * query names the file through doc() with rutaAbsoluta.
 */
package cyrotro.xquery;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import cyrotro.bdjoomla.BDJoomla;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public class XQuery {

    private JFrame parent;
    private String rutaAbsoluta = null;
    private XmlObject xmlFile = null;
    private XmlObject[] resultados = null;
    private XmlObject[] resultadosAtributos = null;
    private XmlObject[] dbyhost = null;
    private String hostdeXML = null;
    private String aliasdeXML = null;
    private String dbdeXML = null;
    private int registros = 0;
    private int registrosAtributos = 0;
    private int puntero = 0;
    private int punteroAtributos = 0;
    private String aliasBD;
    private String id;
    private String reference_table;
    private String reference_field;
    private String reference_id;
    private String original_value;
    private String valor;

    public XQuery(InputStreamReader fileExp, String rutaAbsoluta, String aliasBD, JFrame parent) {


        this.parent = parent;
        // The path is spliced into XQuery string literals, where & starts an entity reference, so
        // backslashes become slashes and & becomes &amp;. For example, C:\datos\a&b.xml becomes
        // C:/datos/a&amp;b.xml.
        this.rutaAbsoluta = rutaAbsoluta.replaceAll(Matcher.quoteReplacement("\\"), "/").replace("&", "&amp;");
        this.aliasBD = aliasBD;

        try {

            XmlOptions xmlOptions = new XmlOptions();
            xmlOptions.setCharacterEncoding("utf-8");
            // Both parse errors and read errors show a dialog and end the process, so a
            // constructed object always holds a parsed document.
            xmlFile = XmlObject.Factory.parse(fileExp, xmlOptions);

        } catch (XmlException ex) {
            sacaMensajes(ex.getLocalizedMessage() + "\nClase: " + XQuery.class.getName() + " Método:" + " XQuery {constructor}" + "\n¡El programa finalizará! ¡Lo sentimos!", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } catch (IOException ex) {
            sacaMensajes(ex.getLocalizedMessage() + "\nClase: " + XQuery.class.getName() + " Método: XQuery {constructor}" + "\n¡El programa finalizará! ¡Lo sentimos!", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Returns true only when db, host and alias, read from the root element, all equal the
     * connection's values. The three readers must run first because they fill the fields compared
     * below. A missing attribute reads as "", so it matches only an empty connection value.
     */
    public boolean compruebaXMLImportar(BDJoomla conexion) {

        boolean ok = false;

        obtenhostdeXML();
        obtenaliasdeXML();
        obtendbdeXML();

        String bd = conexion.getBD();
        String host = conexion.getHost();
        String alias = conexion.getAliasBD();

        if (bd.equals(dbdeXML) & host.equals(hostdeXML) & alias.equals(aliasdeXML)) {
            ok = true;
        }
        return ok;
    }

    /**
     * data() yields the attribute as an atomic value, which xmlText wraps in xml-fragment tags
     * that replaceAll strips. Any result count other than exactly one gives "". The three readers
     * reuse dbyhost as a scratch array.
     */
    private void obtenhostdeXML() {

        //Obtenemos el servidor del xml.
        String frase = "for $a in doc(\"" + rutaAbsoluta + "\")/records_falang "
                + "let $b:=$a/@host "
                + "return data($b)";
        dbyhost = xmlFile.execQuery(frase);
        int cuantos = dbyhost.length;
        if (cuantos == 1) {
            String fragmento = dbyhost[0].xmlText();
            hostdeXML = fragmento.replaceAll("</?xml-fragment>", "");
        } else {
            hostdeXML = "";
        }
    }

    private void obtenaliasdeXML() {

        //Obtenemos el alias del xml.
        String frase = "for $a in doc(\"" + rutaAbsoluta + "\")/records_falang "
                + "let $b:=$a/@alias "
                + "return data($b)";
        dbyhost = xmlFile.execQuery(frase);
        int cuantos = dbyhost.length;
        if (cuantos == 1) {
            String fragmento = dbyhost[0].xmlText();

            aliasdeXML = fragmento.replaceAll("</?xml-fragment>", "");
        } else {
            aliasdeXML = "";
        }

    }

    private void obtendbdeXML() {



        //Obtenemos nombre de la base de datos del xml.
        String frase = "for $a in doc(\"" + rutaAbsoluta + "\")/records_falang "
                + "let $b:=$a/@db "
                + "return data($b)";
        dbyhost = xmlFile.execQuery(frase);
        int cuantos = dbyhost.length;
        System.out.println(cuantos);
        if (cuantos == 1) {
            String fragmento = dbyhost[0].xmlText();
            dbdeXML = fragmento.replaceAll("</?xml-fragment>", "");
        } else {
            dbdeXML = "";
        }


    }

    /**
     * For each value_falang whose parent record has type 'nuevo', the query builds a frase_ervdea
     * element that carries the record id and an UPDATE text. The value sits inside cadena_ervdea:
     * its copied nodes when it has child elements, and its plain text otherwise. The method resets
     * puntero and replaces any earlier results.
     */
    public void ejecutaFraseNuevos(boolean publicar) {

        puntero = 0;

        String publicamos = "0";
        if (publicar) {
            publicamos = "1";
        }

        String frase = "for $a in doc(\"" + rutaAbsoluta + "\")//value_falang "
                + "where $a/../@type='nuevo' "
                + "return <frase_ervdea id=\"{data($a/../@id)}\">"
                + "UPDATE " + aliasBD + "_falang_content SET published=" + publicamos + ", "
                + "modified = now(), "
                + "value=<cadena_ervdea>{"
                + "if(count($a/*)> 0) "
                + "then $a/node() "
                + "else data($a)} "
                + "</cadena_ervdea> WHERE id= ?;</frase_ervdea>";

        resultados = xmlFile.execQuery(frase);

        registros = resultados.length;
    }

    /**
     * Builds the same statement as ejecutaFraseNuevos, but for records of type 'modificado'. Both
     * methods share resultados, registros and puntero.
     */
    public void ejecutaFraseModificados(boolean publicar) {

        puntero = 0;

        String publicamos = "0";
        if (publicar) {
            publicamos = "1";
        }

        String frase = "for $a in doc(\"" + rutaAbsoluta + "\")//value_falang "
                + "where $a/../@type='modificado' "
                + "return <frase_ervdea id=\"{data($a/../@id)}\">"
                + "UPDATE " + aliasBD + "_falang_content SET published=" + publicamos + ", "
                + "modified = now(), "
                + "value=<cadena_ervdea>{"
                + "if(count($a/*)> 0) "
                + "then $a/node() "
                + "else data($a)} "
                + "</cadena_ervdea> WHERE id= ?;</frase_ervdea>";

        resultados = xmlFile.execQuery(frase);

        registros = resultados.length;

    }

    /**
     * For each modified record_falang, returns a copy that holds only its attributes, which
     * siguienteRegistroAtributos then reads.
     */
    public void ejecutaFraseAtributos() {

        String frase = "for $a in doc(\"" + rutaAbsoluta + "\")//record_falang "
                + "where $a/@type='modificado' "
                + "return <record_falang>{$a/@*}</record_falang>";

        resultadosAtributos = xmlFile.execQuery(frase);

        registrosAtributos = resultadosAtributos.length;


    }

    /**
     * Returns the next prepared statement and sets id and valor, or returns null once every result
     * has been consumed or when none exist.
     */
    public String siguienteRegistro() {

        if (registros > 0 && puntero < registros) {


            //El id pasa a la sentencia como parámetro
            XmlCursor registro = resultados[puntero].newCursor();
            // Moves to the first child element, frase_ervdea, reads its id and then removes the
            // attribute, so the serialized text below no longer carries it.
            registro.toFirstChild();
            id = registro.getAttributeText(new QName("id"));
            registro.removeAttribute(new QName("id"));
            registro.close();
            // For example, value=<cadena_ervdea>Hola</cadena_ervdea> WHERE id= ?; becomes
            // value='Hola'  WHERE id= ?; with two spaces: one from the replacement and one already
            // before WHERE. The pattern below relies on those two spaces.
            String frase = resultados[puntero].xmlText().replaceAll("</?frase_ervdea>", "")
                    .replaceAll("<cadena_ervdea>", "'")
                    .replaceAll("</cadena_ervdea>", "' ");

            Pattern patron = Pattern.compile("UPDATE.*?value='<[^>]+>.*", Pattern.MULTILINE);
            Matcher m = patron.matcher(frase);
            String sentencia; //registro preparado para ejecución en MySQL
            //Si se detecta una cadena xml se eliminan xmlns:its
            if (m.find()) {
                sentencia = frase.replaceAll("\\sxmlns:its=\"http://www.w3.org/2005/11/its\"", "");
            } else {
                sentencia = frase.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            }

            //El valor pasa a la sentencia como parámetro
            Matcher parametros = Pattern.compile("(?s)value='(.*)'  WHERE id= \\?;$").matcher(sentencia);
            // The greedy DOTALL group runs from the first value=' to the last quote before the
            // fixed ending, so quotes inside the value stay in valor. If the text does not end
            // exactly that way, group throws IllegalStateException.
            parametros.find();
            valor = parametros.group(1);
            puntero++;
            // The statement, for example UPDATE … modified = now(), value=? WHERE id= ?;, expects
            // valor first and then id as its parameters.
            return sentencia.substring(0, parametros.start()) + "value=? WHERE id= ?;";

        }

        return null;

    }

    /**
     * Each call reads one record and stores its id, reference_table, reference_field, reference_id
     * and original_value. Past the last record the call does nothing, and the getters keep the
     * previous values.
     */
    public void siguienteRegistroAtributos() {

        if (registrosAtributos > 0 && punteroAtributos < registrosAtributos) {

            String registro = resultadosAtributos[punteroAtributos].toString();

            // Each replaceAll keeps only the captured attribute value, and when an attribute is
            // absent the whole record text is stored instead. The \s before id stops this pattern
            // from matching inside reference_id.
            id = registro.replaceAll(".*?\\sid\\s*=\\s*\"(.+?)\".*", "$1");
            reference_table = registro.replaceAll(".*?reference_table\\s*=\\s*\"(.+?)\".*", "$1");
            reference_field = registro.replaceAll(".*?reference_field\\s*=\\s*\"(.+?)\".*", "$1");
            reference_id = registro.replaceAll(".*?reference_id\\s*=\\s*\"(.+?)\".*", "$1");
            original_value = registro.replaceAll(".*?original_value\\s*=\\s*\"(.+?)\".*", "$1");

            punteroAtributos++;
        }

    }

    public String getId() {
        return id;
    }

    public String getReference_table() {
        return reference_table;
    }

    public String getReference_field() {
        return reference_field;
    }

    public String getReference_id() {
        return reference_id;
    }

    public String getOriginal_value() {
        return original_value;
    }

    public String getValor() {
        return valor;
    }

    public int getRegistros() {
        return registros;
    }

    public int getRegistrosAtributos() {
        return registrosAtributos;
    }

    private void sacaMensajes(String mensaje, String cabecera, int tipo) {
        JOptionPane.showMessageDialog(parent, mensaje, cabecera, tipo);
    }
}
