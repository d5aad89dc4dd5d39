/*
 * Exercises JAXBHelper round trips on the bound test classes. It marshals to a string, with or
 * without per-call Marshaller properties, and to a stream, then unMarshals the result back.
 * Unmarshalling validates against the class's schema by default, and the required name of Item and
 * the required line of Order, which sits in a second namespace, exercise that. Passing false skips
 * validation for that call only.
 */
package com.telriren.framework.util.jaxb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;

import org.junit.Test;

import com.telriren.framework.util.jaxb.ns.Order;

/** JAXBHelper marshal and unMarshal, with and without schema validation. */
public class JAXBHelperTest {

    private static final String GOOD = "<item><name>pen</name><count>2</count></item>";
    private static final String NO_NAME = "<item><count>3</count></item>";

    /**
     * Fails unless unMarshal, with its default validation, throws UnmarshalException for the given
     * XML.
     */
    private static void assertRefused(String xml) throws Exception {
        try {
            JAXBHelper.unMarshal(Item.class, xml);
            fail("validation passed " + xml);
        } catch (UnmarshalException expected) {
        }
    }

    @Test
    public void marshalsAndUnmarshals() throws Exception {
        Item item = new Item();
        item.name = "pen";
        item.count = 2;
        String xml = JAXBHelper.marshal(Item.class, item);
        // endsWith rather than equals lets any prolog written before the root element pass.
        assertTrue(xml, xml.endsWith(GOOD));
        // Properties apply to one call only.
        String formatted = JAXBHelper.marshal(Item.class, item,
                Collections.<String, Object>singletonMap(Marshaller.JAXB_FORMATTED_OUTPUT, true));
        // Formatted output puts the child element on a new line, indented by four spaces.
        assertTrue(formatted.contains("\n    <name>pen</name>"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXBHelper.marshal(Item.class, item, out);
        // The stream form must write the same text as the string form, read here as UTF-8.
        assertEquals(xml, out.toString("UTF-8"));

        Item back = (Item) JAXBHelper.unMarshal(Item.class, xml);
        assertEquals("pen", back.name);
        assertEquals(2, back.count);
    }

    @Test
    public void validatesUnlessAskedNotTo() throws Exception {
        assertRefused(NO_NAME);
        // Passing true asks for validation explicitly, and a valid document still passes.
        assertEquals("pen", ((Item) JAXBHelper.unMarshal(Item.class, GOOD, true)).name);
        try {
            JAXBHelper.unMarshal(Item.class, NO_NAME, true);
            fail();
        } catch (UnmarshalException expected) {
        }
        // Without validation the document is read, and later validating calls still refuse it.
        JAXBHelper.unMarshal(Item.class, GOOD);
        // With false, a document lacking its required name is read anyway: name stays null and
        // count is 3.
        Item read = (Item) JAXBHelper.unMarshal(Item.class, NO_NAME, false);
        assertNull(read.name);
        assertEquals(3, read.count);
        assertRefused(NO_NAME);
        assertRefused(NO_NAME);
    }

    @Test
    public void validatesAgainstSchemaSpanningNamespaces() throws Exception {
        // The line element must be in urn:line, through the l prefix, for the required element to
        // be satisfied.
        Order order = (Order) JAXBHelper.unMarshal(Order.class,
                "<o:order xmlns:o='urn:order' xmlns:l='urn:line'><l:line>x</l:line></o:order>");
        assertEquals("x", order.line);
        try {
            // An order with no line is refused, so the required element from the second namespace
            // is enforced.
            JAXBHelper.unMarshal(Order.class, "<o:order xmlns:o='urn:order'/>");
            fail();
        } catch (UnmarshalException expected) {
        }
    }
}
