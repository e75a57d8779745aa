/*
 * Converts an XLIFF file into an XML file by applying the stylesheet xliff2xml.xsl, and the
 * constructor does all of the work. The input is decoded as UTF-8 and the output is written as
 * UTF-8 with no indentation. A failure while opening files, transforming or closing shows an error
 * dialog over the given frame and then ends the process, so callers never receive an exception.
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

public class xliff2xml {

    private FileInputStream inputXLFFile;
    private JFrame parent;

    public xliff2xml(String xlfName, String xmlName, JFrame parent) {

        this.parent = parent;
        try {
            //Cargamos el fichero de salida que es XML y a lo cual transformamos el XLIFF
            FileOutputStream xmlFile = new FileOutputStream(xmlName);
            OutputStreamWriter xmlFileout = new OutputStreamWriter(xmlFile, "UTF-8");

            //Cargamos fichero de entrada de XLIFF
            inputXLFFile = new FileInputStream(xlfName);
            InputStreamReader inputXLFFilein = new InputStreamReader(inputXLFFile, "UTF-8");

            //Cargamos el fichero xslt
            File xliffXSLTfile = new File("xliff2xml.xsl");

            Source xmlIn = new StreamSource(inputXLFFilein);
            Source xliffRoundTripXSL = new StreamSource(xliffXSLTfile);

            TransformerFactory transFact = TransformerFactory.newInstance();
            Transformer trans = transFact.newTransformer(xliffRoundTripXSL);
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            trans.setOutputProperty(OutputKeys.INDENT, "no");

            // The result goes straight to the byte stream, so the ENCODING property set above
            // decides the bytes that are written.
            trans.transform(xmlIn, new StreamResult(xmlFile));

            //Cerramos todos los ficheros
            inputXLFFilein.close();
            inputXLFFile.close();

            xmlFileout.flush();
            xmlFileout.close();
            xmlFile.flush();
            xmlFile.close();

        } catch (FileNotFoundException ex) {
            // This branch is reached when either file cannot be opened or created. The dialog
            // blocks until it is dismissed, and then exit(0) ends the program.
            JOptionPane.showMessageDialog(this.parent, "Error en la apertura del fichero XLF. \n¡Exportación NO realizada! \nClase:" + xliff2xml.class.getName(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } catch (TransformerException ex) {
            JOptionPane.showMessageDialog(parent, "Error en la transformación XLIFF a XML. \n¿Bien formado XLIFF o XSL correcto?. \n ¡Exportación NO realizada! Clase:" + xliff2xml.class.getName(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(parent, "¡Error al cerrar el fichero XLF o XML! ¡Exportación NO realizada! \nClase:" + xliff2xml.class.getName(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
}
