<?xml version="1.0" encoding="UTF-8"?>
<!-- Convierte el XML de records_falang en XLIFF 1.2: un trans-unit por registro,
     con el texto como source. El servidor, el alias y la base de datos, y los
     atributos de cada registro, se guardan como atributos del espacio
     urn:cyrotro para que xliff2xml.xsl reconstruya el mismo XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns="urn:oasis:names:tc:xliff:document:1.2" xmlns:cy="urn:cyrotro">
    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:template match="/records_falang">
        <xliff version="1.2">
            <!-- Lengua de origen del sitio: cámbiela si no es el español -->
            <file original="records_falang" datatype="html" source-language="es-ES"
                  cy:host="{@host}" cy:alias="{@alias}" cy:db="{@db}">
                <body>
                    <xsl:for-each select="record_falang">
                        <trans-unit id="{position()}">
                            <xsl:for-each select="@*">
                                <xsl:attribute name="cy:{local-name()}">
                                    <xsl:value-of select="."/>
                                </xsl:attribute>
                            </xsl:for-each>
                            <source><xsl:apply-templates select="value_falang/node()"/></source>
                        </trans-unit>
                    </xsl:for-each>
                </body>
            </file>
        </xliff>
    </xsl:template>

    <!-- Las etiquetas HTML del texto pasan al espacio de nombres de XLIFF -->
    <xsl:template match="*">
        <xsl:element name="{local-name()}" namespace="urn:oasis:names:tc:xliff:document:1.2">
            <xsl:copy-of select="@*"/>
            <xsl:apply-templates/>
        </xsl:element>
    </xsl:template>
</xsl:stylesheet>
