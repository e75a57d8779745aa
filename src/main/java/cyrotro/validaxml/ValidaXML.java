/*
 * Wraps a SAX XMLReader that checks whether XML fragments parse. creaParser must run first,
 * because it builds the reader that analizaFragmento reuses on every call. If the reader cannot be
 * built, the user sees a dialog and the process exits.
 */
package cyrotro.validaxml;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ValidaXML {

    private XMLReader parser;
    private boolean ok = false;
    private JFrame parent = null;

    public void creaParser(JFrame parent) {

        this.parent = parent;
        try {
            parser = XMLReaderFactory.createXMLReader();
            //No resolvemos entidades externas al analizar los fragmentos
            try {
                // A reader that rejects either feature throws a SAXException subclass; the inner
                // catch swallows it, so the reader still counts as created.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignorada) {
                //El analizador no admite la característica; seguimos igual
            }
            ok = true;
        } catch (SAXException ex) {
            JOptionPane.showMessageDialog(this.parent, "¡No se pudo crear el analizador XML SAX!"
                    + "\n¿Está la librería saxon9.jar y saxon9-dom.jar en la carpeta '/lib'?"
                    + "\n¡Lo sentimos! ¡El programa finalizará!"
                    + "\nClase:" + ex.getClass(), "¡Error!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }

    public boolean parserCreado() {
        return ok;
    }

    /**
     * Returns 0 when the text parses, 1 on an I/O failure and 2 on any SAX error, such as text
     * that is not well-formed.
     */
    public int analizaFragmento(String trozoxml) {

        InputSource analiza = new InputSource(new StringReader(trozoxml));
        int r = 0;
        try {
            parser.parse(analiza);
        } catch (IOException ex) {
            r = 1;
        } catch (SAXException ex) {
            r = 2;
        }
        return r;
    }
}
