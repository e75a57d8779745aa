package cyrotro.principal;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import cyrotro.bdjoomla.BDJoomla;

/**
 * Ventana principal del programa: datos de conexión a la base de datos de
 * Joomla y acciones de exportación de las traducciones pendientes de Falang a
 * XLIFF y de importación del XLIFF traducido.
 */
public class Principal extends JFrame {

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
        conexion.cerrar_conexion();
    }

    private void sacaMensajes(String mensaje, String cabecera, int tipo) {
        JOptionPane.showMessageDialog(this, mensaje, cabecera, tipo);
    }
}
