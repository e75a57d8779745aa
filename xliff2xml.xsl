<?xml version="1.0" encoding="UTF-8"?>
<!-- Reconstruye el XML de records_falang a partir del XLIFF de xml2xliff.xsl:
     cada value_falang toma el target del trans-unit (su source si no lo tiene),
     con sus etiquetas sin espacio de nombres. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:x="urn:oasis:names:tc:xliff:document:1.2" xmlns:cy="urn:cyrotro"
                exclude-result-prefixes="x cy">
    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:template match="/x:xliff">
        <records_falang host="{x:file/@cy:host}" alias="{x:file/@cy:alias}" db="{x:file/@cy:db}">
            <xsl:for-each select="x:file/x:body/x:trans-unit">
                <record_falang>
                    <xsl:for-each select="@cy:*">
                        <xsl:attribute name="{local-name()}">
                            <xsl:value-of select="."/>
                        </xsl:attribute>
                    </xsl:for-each>
                    <value_falang>
                        <xsl:choose>
                            <xsl:when test="x:target">
                                <xsl:apply-templates select="x:target/node()"/>
                            </xsl:when>
                            <xsl:otherwise>
                                <xsl:apply-templates select="x:source/node()"/>
                            </xsl:otherwise>
                        </xsl:choose>
                    </value_falang>
                </record_falang>
            </xsl:for-each>
        </records_falang>
    </xsl:template>

    <xsl:template match="*">
        <xsl:element name="{local-name()}">
            <xsl:copy-of select="@*"/>
            <xsl:apply-templates/>
        </xsl:element>
    </xsl:template>
</xsl:stylesheet>
