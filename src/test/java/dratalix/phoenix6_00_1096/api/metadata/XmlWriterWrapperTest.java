package dratalix.phoenix6_00_1096.api.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;

class XmlWriterWrapperTest {

    @Test
    void indentsElementsButKeepsTheTextOfTextElements() throws Exception {
        StringWriter sw = new StringWriter();
        XMLStreamWriter w = new XmlWriterWrapper(XMLOutputFactory.newInstance().createXMLStreamWriter(sw));
        w.writeStartElement("Map");
        w.writeStartElement("ConfigOptions");
        w.writeCharacters("a=1;b= 2 ");
        w.writeEndElement();
        w.writeEmptyElement("Field");
        w.writeAttribute("name", "x");
        w.writeEndElement();
        w.close();

        assertEquals("<Map>\n  <ConfigOptions>a=1;b= 2 </ConfigOptions>\n  <Field name=\"x\"/>\n</Map>", sw.toString());
        XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(sw.toString()));
        r.nextTag();
        r.nextTag();
        assertEquals("a=1;b= 2 ", r.getElementText());
    }
}
