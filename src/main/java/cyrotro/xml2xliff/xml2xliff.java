/*
 * Converts an XML file into an XLIFF file with the stylesheet xml2xliff.xsl, read from the working
 * directory, and all of the work happens in the constructor. The input path is xmlName with
 * cadena_temporal appended, and the output path is xmlName plus ".xlf". For example, "datos" and
 * ".tmp" read "datos.tmp" and write "datos.xlf". Both files use UTF-8, and any error shows a
 * dialog and then ends the process.
 */
package cyrotro.xml2xliff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class xml2xliff {

    private FileInputStream inputXMLFile;
    private JFrame parent;

    public xml2xliff(String xmlName, String cadena_temporal, JFrame parent) {

        this.parent = parent;
        try {
            // Creating the stream creates the .xlf file, or truncates an existing one, before the
            // input file is opened.
            FileOutputStream xlfFile = new FileOutputStream(new File(xmlName + ".xlf"));
            OutputStreamWriter out = new OutputStreamWriter(xlfFile, "UTF-8");

            inputXMLFile = new FileInputStream(xmlName + cadena_temporal);
            InputStreamReader inputXMLin = new InputStreamReader(inputXMLFile, "UTF-8");

            File xliffXSLTfile = new File("xml2xliff.xsl");

            Source xmlIn = new StreamSource(inputXMLin);
            Source xliffRoundTripXSL = new StreamSource(xliffXSLTfile);

            TransformerFactory transFact = TransformerFactory.newInstance();
            // The stylesheet is compiled again on every construction. A stylesheet that cannot be
            // compiled raises a TransformerConfigurationException, which the TransformerException
            // handler below catches.
            Transformer trans = transFact.newTransformer(xliffRoundTripXSL);
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // No INDENT property is set here, so indentation is left to the stylesheet's own
            // output settings.
            trans.transform(xmlIn, new StreamResult(xlfFile));

            inputXMLin.close();
            inputXMLFile.close();

            out.flush();
            out.close();
            xlfFile.flush();
            xlfFile.close();

        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this.parent, "¡Error en la apertura del fichero XML! Clase:" + ex.getClass(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } catch (TransformerException ex) {
            JOptionPane.showMessageDialog(this.parent, "¡Error en la transformación XML a XLIFF! \nPosibles causas:\n1. El fichero \"xml2xliff.xsl\" no se encuentra en este directorio\n2. Ha sido modificado el fichero \"xml2xliff.xsl\" y no es correcto\nClase:" + ex.getClass(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(parent, "¡Error al cerrar el fichero XML! Clase:" + ex.getClass(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
}
