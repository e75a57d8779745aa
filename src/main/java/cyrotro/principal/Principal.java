package cyrotro.principal;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import cyrotro.bdjoomla.BDJoomla;
import cyrotro.htmltoxml.HtmlParse;
import cyrotro.validaxml.ValidaXML;
import cyrotro.xml2xliff.xliff2xml;
import cyrotro.xml2xliff.xml2xliff;
import cyrotro.xquery.XQuery;

/**
 * Ventana principal del programa: datos de conexión a la base de datos de
 * Joomla y acciones de exportación de las traducciones pendientes de Falang a
 * XLIFF y de importación del XLIFF traducido.
 */
public class Principal extends JFrame {

    /**
     * Sufijo del fichero XML intermedio entre la base de datos y el XLIFF
     */
    public static final String CADENA_TEMPORAL = ".xml";
    private JTextField servidor = new JTextField("localhost", 20);
    private JTextField puerto = new JTextField("3306", 20);
    private JTextField usuario = new JTextField(20);
    private JPasswordField contrasena = new JPasswordField(20);
    private JTextField baseDatos = new JTextField(20);
    private JTextField prefijo = new JTextField(20);
    private JCheckBox publicar = new JCheckBox("Publicar");

    public Principal() {
        super("Traducciones de Falang en XLIFF");
        JPanel datos = new JPanel(new GridLayout(0, 2, 5, 5));
        String[] etiquetas = {"Servidor:", "Puerto:", "Usuario:", "Contraseña:",
            "Base de datos:", "Prefijo de las tablas:"};
        JTextField[] campos = {servidor, puerto, usuario, contrasena, baseDatos, prefijo};
        for (int i = 0; i < campos.length; i++) {
            datos.add(new JLabel(etiquetas[i]));
            datos.add(campos[i]);
        }
        JButton exportar = new JButton("Exportar");
        exportar.addActionListener(e -> exportar());
        JButton importar = new JButton("Importar");
        importar.addActionListener(e -> importar());
        JPanel acciones = new JPanel();
        acciones.add(exportar);
        acciones.add(importar);
        acciones.add(publicar);
        add(datos, BorderLayout.CENTER);
        add(acciones, BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new Principal().setVisible(true));
    }

    /**
     * Conecta con la base de datos de la ventana y la comprueba
     *
     * @return la conexión, o null si no se puede usar
     */
    private BDJoomla conectar() {
        BDJoomla conexion = new BDJoomla(servidor.getText(), puerto.getText(), usuario.getText(),
                new String(contrasena.getPassword()), baseDatos.getText(), prefijo.getText(), this);
        if (!conexion.conexionOk()) {
            return null;
        }
        String error = compruebaJoomla(conexion);
        if (error == null) {
            return conexion;
        }
        sacaMensajes(error, "Error", JOptionPane.ERROR_MESSAGE);
        conexion.cerrar_conexion();
        return null;
    }

    /**
     * Comprueba que la base de datos sea de Joomla y que tenga Falang
     *
     * @param conexion conexión establecida con la BD
     * @return el motivo por el que no se puede usar, o null si se puede
     */
    public static String compruebaJoomla(BDJoomla conexion) {
        if (!conexion.esBDJoomla()) {
            return "La base de datos no es de Joomla.\n¿Son correctos la base de datos y el prefijo?";
        }
        if (!conexion.estaJoomfish()) {
            return "'Falang' no está instalado en esta base de datos de Joomla.";
        }
        return null;
    }

    private void exportar() {
        BDJoomla conexion = conectar();
        if (conexion == null) {
            return;
        }
        String lengua = eligeLengua(conexion);
        JFileChooser selector = new JFileChooser();
        if (lengua != null && selector.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String nombre = selector.getSelectedFile().getAbsolutePath();
            try {
                int registros = exporta(conexion, lengua, nombre, this);
                sacaMensajes("Se han exportado " + registros + " registros a\n" + nombre + ".xlf",
                        "Exportación", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException | SQLException ex) {
                sacaMensajes("¡Exportación NO realizada!\n" + ex.getLocalizedMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        conexion.cerrar_conexion();
    }

    /**
     * Pide la lengua de destino entre las publicadas en Joomla
     *
     * @return el lang_id de la lengua elegida, o null si no se elige ninguna
     */
    private String eligeLengua(BDJoomla conexion) {
        JComboBox<String> lenguas = new JComboBox<String>();
        JOptionPane panel = new JOptionPane(lenguas, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialogo = panel.createDialog(this, "Lengua de destino");
        conexion.cargarLenguas(lenguas, dialogo);
        dialogo.setVisible(true);
        dialogo.dispose();
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(panel.getValue())
                || lenguas.getSelectedItem() == null) {
            return null;
        }
        return lenguas.getSelectedItem().toString().trim().split("\\s+")[0];
    }

    private void importar() {
        BDJoomla conexion = conectar();
        if (conexion == null) {
            return;
        }
        JFileChooser selector = new JFileChooser();
        if (selector.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                int registros = importa(conexion, selector.getSelectedFile().getAbsolutePath(),
                        publicar.isSelected(), this);
                if (registros < 0) {
                    sacaMensajes("El fichero es de otro sitio o de otra base de datos."
                            + "\n¡Importación NO realizada!", "Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    sacaMensajes("Se han importado " + registros + " registros.",
                            "Importación", JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (IOException | SQLException ex) {
                sacaMensajes("¡Importación NO realizada!\n" + ex.getLocalizedMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        conexion.cerrar_conexion();
    }

    /**
     * Exporta las traducciones pendientes de una lengua a XML (nombre más
     * CADENA_TEMPORAL) y de ahí a XLIFF (nombre.xlf)
     *
     * @param conexion conexión comprobada con la BD de Joomla
     * @param lengua lang_id de la lengua destino
     * @param nombre ruta de los ficheros sin extensión
     * @param parent el JFrame desde el que se llama
     * @return número de registros exportados
     */
    public static int exporta(BDJoomla conexion, String lengua, String nombre, JFrame parent)
            throws IOException, SQLException {
        ValidaXML valida = new ValidaXML();
        valida.creaParser(parent);
        int registros = 0;
        try (Writer xml = new OutputStreamWriter(new FileOutputStream(nombre + CADENA_TEMPORAL),
                StandardCharsets.UTF_8)) {
            xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records_falang host=\""
                    + escapa(conexion.getHost()) + "\" alias=\"" + escapa(conexion.getAliasBD())
                    + "\" db=\"" + escapa(conexion.getBD()) + "\">\n");
            ResultSet campos = conexion.inspeccionarTablasCambios(lengua);
            while (campos.next()) {
                String tabla = campos.getString(1);
                String campo = campos.getString(2);
                String id = campos.getString(3);
                registros += escribeRegistros(conexion.consultaImportacion(
                        conexion.recogeNuevoJoomla(lengua, tabla, campo, id)), valida, xml);
                registros += escribeRegistros(conexion.consultaImportacion(
                        conexion.recogeCambiosJoomla(lengua, tabla, campo, id)), valida, xml);
            }
            xml.write("</records_falang>\n");
        }
        new xml2xliff(nombre, CADENA_TEMPORAL, parent);
        return registros;
    }

    /**
     * Escribe un record_falang por fila: el texto (5ª columna) en value_falang,
     * como XML si está bien formado tras HtmlParse, y las demás columnas como
     * atributos
     */
    private static int escribeRegistros(ResultSet filas, ValidaXML valida, Writer xml)
            throws SQLException, IOException {
        ResultSetMetaData columnas = filas.getMetaData();
        int registros = 0;
        while (filas.next()) {
            xml.write("<record_falang");
            for (int i = 1; i <= columnas.getColumnCount(); i++) {
                if (i != 5) {
                    String atributo = filas.getString(i);
                    xml.write(" " + columnas.getColumnLabel(i) + "=\""
                            + escapa(atributo == null ? "" : atributo) + "\"");
                }
            }
            String texto = filas.getString(5);
            String valor = "<value_falang>" + new HtmlParse(texto).resultadoParse() + "</value_falang>";
            if (valida.analizaFragmento(valor) != 0) {
                valor = "<value_falang>" + escapa(texto) + "</value_falang>";
            }
            xml.write(">" + valor + "</record_falang>\n");
            registros++;
        }
        return registros;
    }

    private static String escapa(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Importa un XLIFF traducido: lo convierte en XML (nombre más
     * CADENA_TEMPORAL) y actualiza con él las traducciones de Falang
     *
     * @param conexion conexión comprobada con la BD de Joomla
     * @param xlf ruta del fichero XLIFF
     * @param publicar si se publican las traducciones
     * @param parent el JFrame desde el que se llama
     * @return número de registros importados, o -1 si el fichero es de otro
     * sitio o de otra base de datos
     */
    public static int importa(BDJoomla conexion, String xlf, boolean publicar, JFrame parent)
            throws IOException, SQLException {
        File xml = new File(xlf + CADENA_TEMPORAL);
        new xliff2xml(xlf, xml.getPath(), parent);
        XQuery consulta;
        try (InputStreamReader lector = new InputStreamReader(new FileInputStream(xml),
                StandardCharsets.UTF_8)) {
            consulta = new XQuery(lector, xml.toURI().toString(), conexion.getAliasBD(), parent);
        }
        if (!consulta.compruebaXMLImportar(conexion)) {
            return -1;
        }
        consulta.ejecutaFraseNuevos(publicar);
        int registros = ejecutaFrases(consulta, conexion);
        consulta.ejecutaFraseModificados(publicar);
        registros += ejecutaFrases(consulta, conexion);
        consulta.ejecutaFraseAtributos();
        for (int i = 0; i < consulta.getRegistrosAtributos(); i++) {
            consulta.siguienteRegistroAtributos();
            String md5 = conexion.getmd5Joomla(consulta.getReference_table(),
                    consulta.getReference_field(), consulta.getReference_id());
            if (md5.equals(consulta.getOriginal_value())) {
                conexion.modificarOriginalJoomfish(consulta.getId(), md5);
            }
        }
        return registros;
    }

    private static int ejecutaFrases(XQuery consulta, BDJoomla conexion) throws SQLException {
        int registros = 0;
        for (int i = 0; i < consulta.getRegistros(); i++) {
            String sentencia = consulta.siguienteRegistro();
            registros += conexion.modificarJoomfish(sentencia, consulta.getValor(), consulta.getId());
        }
        return registros;
    }

    private void sacaMensajes(String mensaje, String cabecera, int tipo) {
        JOptionPane.showMessageDialog(this, mensaje, cabecera, tipo);
    }
}
