package cyrotro.htmltoxml;

import java.util.List;
import java.util.Stack;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.CharacterReference;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.EndTagType;
import net.htmlparser.jericho.NumericCharacterReference;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Segment;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;
import net.htmlparser.jericho.StartTagType;
import net.htmlparser.jericho.Tag;

public class HtmlParse {

    private Source source;
    private OutputDocument target;
    private static Stack<String> tagsinsert = new Stack<String>();

    public HtmlParse(CharSequence html) {
        source = new Source(html);
        source.fullSequentialParse();
        target = new OutputDocument(source);
        processTags(source, target);

    }

    public OutputDocument resultadoParse() {
        return target;
    }

    private void processTags(Source source, OutputDocument outputDocument) {
        List<Tag> tags = source.getAllTags();

        int pos = 0;
        for (Tag tag : tags) {

            String nameTag = tag.getName();
            Element e = tag.getElement();
            //Pregunta por el tipo de etiqueta para obrar en consecuencia
            if (tag.getTagType() == StartTagType.NORMAL) {
                outputDocument.replace(tag, getStartTagHTML(e.getStartTag())); //replace tag with new tag string
                if ((e.getEndTag() == null) && !e.isEmpty()) {
                    //insertamos la etiqueta de cierre justo después del contenido del elemento
                    outputDocument.insert(e.getEnd(), getEndTagHTML(nameTag));
                    tagsinsert.pop();
                }
            } else if (tag.getTagType() == EndTagType.NORMAL) {
                String cierre = null;
                if (!tagsinsert.empty()) {
                    cierre = tagsinsert.pop();
                }

                //insertamos las etiquetas de cierre pendientes justo después del contenido del elemento
                while (cierre != null && !cierre.equals(nameTag)) {
                    outputDocument.insert(e.getEnd(), getEndTagHTML(cierre));
                    if (!tagsinsert.empty()) {
                        cierre = tagsinsert.pop();
                    } else {
                        cierre = null;
                    }
                }
                //insertamos la etiqueta de cierre justo después del contenido del elemento
                if (cierre != null && cierre.equals(nameTag)) {
                    outputDocument.remove(tag);
                    outputDocument.insert(e.getEnd(), getEndTagHTML(nameTag));
                } else {
                    outputDocument.remove(tag);
                }

            }

            //get text between previous tag and current tag and re-encode it as XML text
            reencodeTextSegment(source, outputDocument, pos, tag.getBegin());
            pos = tag.getEnd();
        }
        reencodeTextSegment(source, outputDocument, pos, source.getEnd());
    }

    //return a new XML start tag 
    private CharSequence getStartTagHTML(StartTag startTag) {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(startTag.getName());
        for (Attribute attribute : startTag.getAttributes())
        {
            sb.append(' ').append(attribute.getName());
            if (attribute.getValue() != null) {
                sb.append("=\"");
                sb.append(CharacterReference.encode(attribute.getValue()));
                sb.append('"');
            }
        }
        // En caso de que fuese una etiqueta tipo <img/> o <hr/> le agregamos una barra
        // en vez de ponerle una etiqueta de cierre
        // Sino metemos la etiqueta en la pila para que la cierren escribiendo
        if (startTag.getElement().getEndTag() == null && startTag.getElement().isEmpty()) {
            sb.append(" /");
        } else {
            tagsinsert.push(startTag.getName());
        }
        sb.append('>');
        return sb;
    }

    //return a new XML end tag 
    private String getEndTagHTML(String prevTag) {
        return ("</" + prevTag + ">");
    }

    //reads in text segment, decodes numeric character references and escapes XML special characters:
    private static void reencodeTextSegment(Source source, OutputDocument outputDocument, int begin, int end) {
        if (begin >= end) {
            return;
        }
        Segment textSegment = new Segment(source, begin, end);
        String decodedText = NumericCharacterReference.decode(textSegment);
        outputDocument.replace(textSegment, encodeEntitiesXML(decodedText));

    }

    private static String encodeEntitiesXML(String s) {

        return s.replaceAll("&(?!(amp|lt|gt|quot|apos);)", "&amp;").replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;");

    }
}
