package cyrotro.bdjoomla;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Clase encargada de la conexión a la base de datos y de las sentencias SQL
 * necesarias para los sucesivos procesos.
 */
public class BDJoomla {

    private JFrame parent;
    private String aliasBD = null;
    private String basedatos = null;
    private String host = null;
    private boolean ok = true;
    private Connection conexion;
    private Statement sentenciaSQL;
    private ResultSet rs;
    private String nuevoTextoJoomla = null;
    private Set<String> TABLAS_JOOMFISH = new HashSet<String>(Arrays.asList(
            new String[]{"_falang_content", "_falang_tableinfo"}));
    private Set<String> TABLAS_JOOMLA = new HashSet<String>(
            Arrays.asList(new String[]{"_content", "_menu", "_categories", "_languages"}));

    /**
     * Conexión establecida con la bd de Joomla
     * @param host localhost, por ejemplo
     * @param puerto puerto del servidor MySQL
     * @param user el Id del Usuario
     * @param password su contraseña
     * @param bd El nombre de la base de datos de Joomla
     * @param aliasBD prefijo de las tablas de Joomla
     * @param parent El JFrame desde el que se llama
     */
    public BDJoomla(String host, String puerto, String user, String password, String bd, String aliasBD, JFrame parent) {
        this.parent = parent;
        this.aliasBD = aliasBD;
        this.basedatos = bd;
        this.host = host;
        String controlador = "com.mysql.jdbc.Driver";
        try {
            Class.forName(controlador);

            realizarConexion(host, puerto, user, password, bd);


        } catch (ClassNotFoundException ex) {
            sacaMensajes("Error al cargar el controlador " + controlador
                    + ". ¡Vuelva a intentarlo!", "Error", JOptionPane.ERROR_MESSAGE);
            ok = false;
        }
    }

    private void realizarConexion(String host, String puerto, String user, String password, String bd) {
        String URL_bd = "jdbc:mysql://" + host + ":" + puerto + "/" + bd;
        try {
            conexion = DriverManager.getConnection(URL_bd, user, password);
        } catch (SQLException ex) {
            sacaMensajes("No se ha podido establecer la conexión con el servicor MySQL.\n ¡O los datos no son correctos o el servidor no está activo!",
                    "Error", JOptionPane.ERROR_MESSAGE);
            ok = false;
        }
    }

    /**
     * Determina si es una BD de Joomla
     *
     * @return 'true' caso de serlo
     */
    public boolean esBDJoomla() {
        boolean esjoomla = false;
        int tablasEstan = 0;

        try {
            sentenciaSQL = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            rs = sentenciaSQL.executeQuery("show tables like '" + this.aliasBD + "%';");

            while (rs.next()) {

                if (TABLAS_JOOMLA.contains(rs.getString(1).substring(this.aliasBD.length()))) {
                    tablasEstan++;
                }
            }
            if (tablasEstan == TABLAS_JOOMLA.size()) {
                esjoomla = true;
            }
        } catch (SQLException ex) {
            sacaMensajes("Error en la consulta de comprobación de base de datos Joomla."
                    + "\n¡Lo sentimos! ¡Vuelva a intentarlo!\n Clase: " + BDJoomla.class.getSimpleName() + "Método:"
                    + " esBDJoomla()", "Error", JOptionPane.ERROR_MESSAGE);
            this.ok = false;
        }
        return esjoomla;
    }

    /**
     * Comprueba que Joomfish esté instalado
     *
     * @return 'true' en caso de estarlo
     */
    public boolean estaJoomfish() {
        boolean joomfish = false;
        int tablasEstan = 0;
        try {
            sentenciaSQL = conexion.createStatement();
            rs = sentenciaSQL.executeQuery("show tables like '" + aliasBD + "_falang_" + "%';");
            while (rs.next()) {
                if (TABLAS_JOOMFISH.contains(rs.getString(1).substring(aliasBD.length()))) {
                    tablasEstan++;
                }
            }
            if (tablasEstan == TABLAS_JOOMFISH.size()) {
                joomfish = true;
            }
        } catch (SQLException ex) {
            sacaMensajes("Error en la consulta de comprobación sobre instalación de 'Falang'"
                    + "\n¡Vuelva a intentar la conexión!\n Clase: " + BDJoomla.class.getSimpleName() + "Método:"
                    + " estaJoomfish()", "Error", JOptionPane.ERROR_MESSAGE);
        }
        return joomfish;
    }

    /**
     * Comprueba que se ha cargado correctamente el controlador y se ha hecho la
     * conexión
     *
     * @return 'true' en caso de estarlo
     */
    public boolean conexionOk() {
        return ok;
    }

    /**
     * Cierra de forma adecuada la conexión con la BD
     *
     * @return 'true' en caso de haberse cerrado bien
     */
    public boolean cerrar_conexion() {
        boolean cerrada = true;
        try {
            if (rs != null) {
                rs.close();
            }
            if (sentenciaSQL!=null) {
                sentenciaSQL.close();
            }
            if (conexion != null) {
                conexion.close();
            }
        } catch (SQLException ex) {
            sacaMensajes("¡No se pudo cerrar correctamente la conexión a la BD!\n ¡Lo sentimos!:"
                    + " ¡Finalizará la ejecución del programa!", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);

        } finally {
            ok = false;
            return cerrada;
        }
    }

    /**
     * Carga un cuadro combo con las lenguas de Joomla
     *
     * @param lenguas cuadro lenguas
     * @param parent dialog de la JFrame
     */
    public void cargarLenguas(JComboBox lenguas, JDialog parent) {
        try {
            String sql = "SELECT lang_id,lang_code FROM "
                    + this.aliasBD + "_languages WHERE published=1;";
            rs = sentenciaSQL.executeQuery(sql);
            while (rs.next()) {
                String campos = String.format("%1$5d  %2$s",
                        rs.getInt("lang_id"), rs.getString("lang_code"));
                lenguas.addItem(campos);
            }
        } catch (SQLException ex) {
            sacaMensajes("Error al leer la tabla '_languages' de Joomla\n"
                    + "¡Lo sentimos!: ¡El programa finalizará!\n" + ex.getLocalizedMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Utiliza una consulta SQL para realizar una inspección y obtener las
     * traducciones de los elementos de Joomla que se tienen que comprobar.
     *
     * @param codigoLenguaDestino lengua destino en código numérico de la tabla
     * de Joomla
     * @return el mapeo de la matriz
     */
    public ResultSet inspeccionarTablasCambios(String codigoLenguaDestino) {
        try {
            String tablaJoomfish = aliasBD + "_falang_content";
            /*
             * campo de las tablas de Joomla y su clave principal
             */
            String sql = "SELECT DISTINCT jf.reference_table, jf.reference_field, jf_t.tablepkID FROM "
                    + tablaJoomfish
                    + " AS jf INNER JOIN "
                    + getAliasBD() + "_falang_tableinfo"
                    + " AS jf_t  ON jf_t.joomlatablename = jf.reference_table "
                    + "WHERE jf.reference_field in ('title','text','introtext','name',"
                    + "'fulltext','description','content') "
                    + "ORDER BY jf.reference_table, jf.reference_field";
            rs = sentenciaSQL.executeQuery(sql);
        } catch (SQLException ex) {
            sacaMensajes("¡Error en consulta SQL!\n ¡Lo sentimos!"
                    + " ¡El programa finalizará! \n" + "[Clase:] '" + BDJoomla.class.getName()
                    + "' [Método:] '" + "inspeccionarTablasCambios()'", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        return rs;
    }

    /**
     * Recoge cada uno de los textos de Joomla que hay que examinar para su
     * modificación a partir de sus modificaciones originales.
     */
    public String recogeNuevoJoomla(String codigoLenguaDestino, String tabla, String campo, String id) {
        String matrizSql = "SELECT jf.id,  jf.reference_table reference_table, "
                + "jf.reference_field reference_field, jf.reference_id reference_id, "
                + "value, original_value , jf.published,  jf.modified, jf.modified_by, 'nuevo' as type "
                + "FROM " + getAliasBD() + "_falang_content AS jf " + "INNER JOIN " + getAliasBD() + "_" + tabla
                + " AS jo ON jf.reference_id = jo." + id + " " + "WHERE jf.language_id = " + codigoLenguaDestino
                + " AND " + "jf.reference_table ='" + tabla + "' AND " + "jf.reference_field = '" + campo + "' AND "
                + "jf.published=0 ";
        String varianteSql;

        if (!campo.equalsIgnoreCase("fulltext")) {
            varianteSql = "AND MD5(CONVERT(value USING utf8)) =  "
                    + "    MD5(CONVERT(jo." + campo + " USING utf8))";
        } else {

            varianteSql = "AND value !=\"\" AND (MD5(CONVERT(value USING utf8)) =  "
                    + "    MD5(CONVERT(jo." + campo + " USING utf8)) OR "
                    + "MD5(CONVERT(CONCAT(char(13),char(10),jf.value ) USING utf8))="
                    + "MD5(CONVERT(jo.`fulltext` USING utf8)) OR "
                    + "MD5(CONVERT(CONCAT(char(10),jf.value ) USING utf8))="
                    + "MD5(CONVERT(jo.`fulltext` USING utf8)) )";
        }
        return matrizSql + varianteSql;
    }

    /**
     * Recoge cada uno de los textos de Joomfish que hay que modificar a partir
     * de sus modificaciones en Joomla
     */
    public String recogeCambiosJoomla(String codigoLenguaDestino, String tabla, String campo, String id) {
        String sql;
        /*
         * Se establece una correspondencia entre los 'id' de las tablas de
         * Joomfish y Joomla.
         */
        if (!campo.equalsIgnoreCase("introtext")) {

            sql = "SELECT jf.id,  jf.reference_table reference_table, "
                    + "jf.reference_field reference_field, jf.reference_id reference_id, jo." + campo + ","
                    + "md5(convert(jo." + campo + " USING utf8)) " + "as original_value , jf.published, "
                    + " jf.modified, jf.modified_by, 'modificado' as type " + "FROM "
                    + getAliasBD() + "_falang_content AS jf " + "INNER JOIN " + getAliasBD() + "_" + tabla
                    + " AS jo ON jf.reference_id = jo." + id + " " + "WHERE jf.language_id = " + codigoLenguaDestino
                    + " AND " + "jf.reference_table ='" + tabla + "' AND " + "jf.reference_field = '" + campo + "' AND "
                    + "jf.original_value != MD5(CONVERT(jo." + campo + " USING utf8)) ";

        } else {
            sql = "SELECT jf.id,  jf.reference_table reference_table, jf.reference_field reference_field, "
                    + "jf.reference_id reference_id, jo." + campo + ", "
                    + "if(length(jo.fulltext)>0, " + "    md5(convert(concat(jo.introtext, "
                    + "               '<hr id=\"system-readmore\" />', "
                    + "                jo.fulltext)" + "       using utf8)), "
                    + "    md5(convert(jo.introtext using utf8))) as original_value "
                    + ", jf.published, " + " jf.modified, jf.modified_by, 'modificado' as type "
                    + "FROM " + getAliasBD() + "_falang_content AS jf "
                    + "INNER JOIN " + getAliasBD() + "_" + tabla + " AS jo ON jf.reference_id = jo." + id + " "
                    + "WHERE jf.language_id = " + codigoLenguaDestino + " AND "
                    + "jf.reference_table ='" + tabla + "' AND "
                    + "jf.reference_field = '" + campo + "' AND "
                    + "jf.original_value != MD5(CONVERT(jo." + campo + " USING utf8)) AND "
                    + "jf.original_value != MD5(CONVERT(CONCAT(jo." + campo
                    + ",'<hr id=\"system-readmore\" />',jo.fulltext) USING utf8)) ";
        }

        return sql;
    }

    /**
     * Consulta de importación vía ResultSet
     *
     * @param sql consulta con sus filtros
     * @return el ResultSet con los datos
     */
    public ResultSet consultaImportacion(String sql) {
        try {
            this.sentenciaSQL = conexion.createStatement();
            rs = sentenciaSQL.executeQuery(sql);
        } catch (SQLException ex) {
            sacaMensajes("¡Error en consulta SQL!\n ¡Lo sentimos!"
                    + " ¡El programa finalizará! \n" + "[Clase:] '" + BDJoomla.class.getName()
                    + "' [Método:] '" + "consultaImportacion()'", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        return rs;
    }

    /**
     * Permite la modificación de la BD de Joomfish
     *
     * @param consulta sentencia de actualización, con el valor y el id como
     * parámetros
     * @param valor el valor traducido
     * @param id el id del registro de '_falang_content'
     * @return número de registros afectados
     */
    public int modificarJoomfish(String consulta, String valor, String id) throws SQLException {
        try (PreparedStatement sentencia = conexion.prepareStatement(consulta)) {
            sentencia.setString(1, valor);
            sentencia.setString(2, id);
            return sentencia.executeUpdate();
        }
    }

    /**
     * Pone en un registro de Joomfish el MD5 del texto original que se ha
     * traducido
     *
     * @param id el id del registro de '_falang_content'
     * @param original_value el MD5 del texto original de Joomla
     * @return número de registros afectados
     */
    public int modificarOriginalJoomfish(String id, String original_value) throws SQLException {
        return modificarJoomfish("UPDATE " + aliasBD + "_falang_content SET original_value=? WHERE id=?",
                original_value, id);
    }

    public String getAliasBD() {
        return aliasBD;
    }

    public String getBD() {
        return basedatos;
    }

    /**
     * Devuelve el host de la BD
     *
     * @return el host
     */
    public String getHost() {
        return host;
    }

    /**
     * Genera las consulta para obtener los datos originales de Joomla en MD5
     *
     * @param reference_table tabla sin alias
     * @param reference_field campo de la tabla
     * @param reference_id el id de registro
     * @return devuele el MD5 de Joomla
     * @throws SQLException
     */
    public String getmd5Joomla(String reference_table, String reference_field, String reference_id) throws SQLException {
        String sql;
        String tabla = "`" + (getAliasBD() + "_" + reference_table).replace("`", "``") + "`";
        String campo = reference_field.replace("`", "``");
        if (reference_field.equals("introtext")) {
            sql = "SELECT IF(LENGTH(`fulltext`)>0," + "MD5(CONVERT(CONCAT(introtext,'<hr id=\"system-readmore\""
                    + " />',`fulltext`) USING UTF8))," + "MD5(CONVERT(introtext USING UTF8))) AS md5Joomla, "
                    + " IF(LENGTH(`fulltext`)>0,  CONCAT(introtext, '<hr id=\"system-readmore\" />',"
                    + "`fulltext`),  introtext) AS nuevoTexto" + " FROM " + tabla
                    + " WHERE id= ?;";
        } else {
            sql = "SELECT MD5(CONVERT(`" + campo + "` USING UTF8)) AS md5Joomla, `"
                    + campo + "` AS nuevoTexto" + " FROM " + tabla
                    + " WHERE id=?;";
        }
        PreparedStatement sentencia = conexion.prepareStatement(sql);
        sentencia.setString(1, reference_id);
        rs = sentencia.executeQuery();
        rs.beforeFirst();
        rs.next();
        String textoJoomla = rs.getString("nuevoTexto");
        this.nuevoTextoJoomla = textoJoomla.replaceAll("\\\\", Matcher.quoteReplacement("\\\\"))
                .replaceAll("'", Matcher.quoteReplacement("\\'"));
        String md5Joomla = rs.getString("md5Joomla");
        sentencia.close();
        return md5Joomla;
    }

    public String getNuevoTextoJoomla() {
        return nuevoTextoJoomla;
    }

    /**
     * Sencillo método para simplificar la colocación de mensajes en pantalla en
     * función de la situación
     *
     * @param mensaje
     * @param cabecera título de la ventan
     * @param tipo de icono y mensaje de mensaje
     */
    private void sacaMensajes(String mensaje, String cabecera, int tipo) {
        JOptionPane.showMessageDialog(parent, mensaje, cabecera, tipo);
    }
}
