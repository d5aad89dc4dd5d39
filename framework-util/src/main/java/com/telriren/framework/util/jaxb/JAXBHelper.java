/*
 * Converts between XML and objects bound by JAXB, and reuses Marshaller and Unmarshaller instances
 * through two static pools keyed by the class whose package defines the JAXB context. Each call
 * takes an idle instance from its pool, or builds one from a new context, uses it, and then puts
 * it back, so one call uses an instance at a time. Validating unmarshallers get a schema generated
 * from the bound classes, and a non-validating request strips that schema off a pooled instance.
 * Two date helpers format and parse the pattern yyyy-MM-dd.
 */
package com.telriren.framework.util.jaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JAXBHelper
{

    /**
     * Idle marshallers per class; an instance sits here only while no call is using it.
     */
    protected static JAXBHelperPool _marshalPool = new JAXBHelperPool();
    /**
     * Idle unmarshallers per class; every instance released here has a schema, because only
     * validating calls release.
     */
    protected static JAXBHelperPool _unMarshalPool = new JAXBHelperPool();


    /**
     * Always validates: it gets either a pooled instance with a schema or a new one whose schema
     * build must succeed, otherwise a JAXBException is thrown.
     */
    public static Object unMarshal( Class jaxbClass, InputSource xmlInput )
        throws JAXBException
    {
        Unmarshaller unmarshaller = getPooledUnmarshaller( jaxbClass, true );
        Object response = unmarshaller.unmarshal( xmlInput );
        // Release runs only after unmarshal returns; if unmarshal throws, this instance is not
        // pooled again.
        releasePooledUnmarshaller( jaxbClass, unmarshaller );
        return response;
    }


    /**
     * Wraps the string in a reader-backed InputSource and takes the same validating path.
     */
    public static Object unMarshal( Class jaxbClass, String xmlString )
        throws JAXBException
    {
        InputSource inputSource = new InputSource( new StringReader( xmlString ) );
        return unMarshal( jaxbClass, inputSource );
    }


    /**
     * When bValidating is false, a pooled instance loses its schema and is dropped after use
     * instead of being released.
     */
    public static Object unMarshal( Class jaxbClass, InputSource xmlInput, boolean bValidating )
        throws JAXBException
    {
        Unmarshaller unmarshaller = getPooledUnmarshaller( jaxbClass, bValidating );
        Object response = unmarshaller.unmarshal( xmlInput );
        // Only a validating instance goes back to the pool, so a later validating call never gets
        // one whose schema was removed.
        if ( bValidating )
            releasePooledUnmarshaller( jaxbClass, unmarshaller );
        return response;
    }


    public static Object unMarshal( Class jaxbClass, String xmlString, boolean bValidating )
        throws JAXBException
    {
        InputSource inputSource = new InputSource( new StringReader( xmlString ) );
        return unMarshal( jaxbClass, inputSource, bValidating );
    }


    /**
     * Takes the oldest idle instance for the class, or builds one when the pool is empty; a new
     * build uses the validating flag directly.
     */
    protected static Unmarshaller getPooledUnmarshaller( Class jaxbClass, boolean validating )
        throws JAXBException
    {
        Unmarshaller unmarshaller = (Unmarshaller) _unMarshalPool.removePooledObject( jaxbClass );
        if ( unmarshaller == null )
        {
            unmarshaller = createUnmarshaller( jaxbClass, validating );
        }
        else
        {
            // Pooled instances carry a schema, so a non-validating caller must have it removed;
            // after that, the instance must not go back to the pool.
            if ( unmarshaller.getSchema() != null && !validating )
            {
                unmarshaller.setSchema( null );
            }
        }
        return unmarshaller;
    }


    protected static void releasePooledUnmarshaller( Class jaxbClass, Unmarshaller unmarshaller )
    {
        _unMarshalPool.addPooledObject( jaxbClass, unmarshaller );
    }


    /**
     * Generates the schema of the binding classes and sets it on the unmarshaller
     * so that unmarshalled documents are validated against it.
     * @param jc The JAXB Context for the Binding classes.
     * @param unmarshaller The unmarshaller to set the 'schema' on.
     */
    public static void setupSchemaValidation(JAXBContext jc, Unmarshaller unmarshaller)
    {
        // Keys are the suggested file names, and insertion order keeps the sources in the order
        // the generator produced them.
        final Map<String, ByteArrayOutputStream> documents = new LinkedHashMap<String, ByteArrayOutputStream>();

        try
        {
            jc.generateSchema(new SchemaOutputResolver()
            {
                @Override
                public Result createOutput(String namespaceUri, String suggestedFileName)
                {
                    // Each schema document (one per namespace) is kept apart under its file name,
                    // which is the name the documents import each other by.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    documents.put(suggestedFileName, out);
                    StreamResult streamResult = new StreamResult(out);
                    // The system id lets the resolver match an import that names this file.
                    streamResult.setSystemId(suggestedFileName);
                    return streamResult;
                }
            });
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        // Generation is finished at this point, so the map holds every document; each one becomes
        // a source whose system id is its file name.
        Source[] sources = new Source[documents.size()];
        int i = 0;
        for (Map.Entry<String, ByteArrayOutputStream> document : documents.entrySet())
        {
            sources[i++] = new StreamSource(new ByteArrayInputStream(document.getValue().toByteArray()), document.getKey());
        }

        // The W3C XML Schema language identifier.
        SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        try
        {
            final DOMImplementationLS domLS = (DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
            // An import of another generated document is read from its buffer.
            sf.setResourceResolver(new LSResourceResolver()
            {
                public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI)
                {
                    // Looks the import up by systemId; a name the generator did not produce
                    // returns null, which leaves the factory to its default resolution.
                    ByteArrayOutputStream out = documents.get(systemId);
                    if (out == null)
                        return null;
                    LSInput input = domLS.createLSInput();
                    input.setSystemId(systemId);
                    input.setByteStream(new ByteArrayInputStream(out.toByteArray()));
                    return input;
                }
            });
            // If generation or parsing fails, only a stack trace is printed and the unmarshaller
            // keeps no schema.
            unmarshaller.setSchema(sf.newSchema(sources));
        }
        catch (SAXException saxe)
        {
            saxe.printStackTrace();
        }
        catch (ParserConfigurationException pce)
        {
            pce.printStackTrace();
        }
    }


    protected static Unmarshaller createUnmarshaller( Class jaxbClass, boolean validating )
        throws JAXBException
    {
        // Each created instance gets a new JAXBContext built from the package name, so that
        // package must hold the JAXB factory or index for jaxbClass.
        JAXBContext jc = JAXBContext.newInstance( jaxbClass.getPackage().getName() );
        Unmarshaller unmarshaller = jc.createUnmarshaller();

        if (validating)
        {
            setupSchemaValidation(jc, unmarshaller);
            // A schema that could not be built must not leave the caller reading unvalidated.
            if (unmarshaller.getSchema() == null)
                throw new JAXBException("No schema to validate " + jaxbClass.getName());
        }

        return unmarshaller;
    }


    public static String marshal( Class jaxbClass, Object jaxbObject )
        throws JAXBException
    {
        StringWriter writer = new StringWriter();
        Marshaller marshaller = getPooledMarshaller( jaxbClass );
        marshaller.marshal( jaxbObject, writer );
        releasePooledMarshaller( jaxbClass, marshaller );
        return writer.toString();
    }


    /**
     * Sets the given properties for this one call only; for example, passing jaxb.formatted.output
     * as true records the marshaller's current value, marshals with formatting on, and then puts
     * the recorded value back.
     */
    public static String marshal( Class jaxbClass, Object jaxbObject, Map<String, Object> properties )
        throws JAXBException
    {
        StringWriter writer = new StringWriter();
        Marshaller marshaller = getPooledMarshaller( jaxbClass );

        // Remember the previous property values so the pooled marshaller can be restored
        Map<String, Object> restoreValues = null;
        // Each property is read before it is overwritten; an unsupported name makes getProperty or
        // setProperty throw, and the marshaller is then not released.
        if ( properties != null )
        {
            restoreValues = new HashMap<String, Object>();
            for ( String property : properties.keySet() )
            {
                restoreValues.put( property, marshaller.getProperty( property ) );
                marshaller.setProperty( property, properties.get( property ) );
            }
        }
        marshaller.marshal( jaxbObject, writer );
        // Restoring runs only when marshal returns; if marshal throws, the marshaller with changed
        // properties is never released, so later callers never see those properties.
        if ( restoreValues != null )
        {
            for ( String property : restoreValues.keySet() )
            {
                marshaller.setProperty( property, restoreValues.get( property ) );
            }
        }

        releasePooledMarshaller( jaxbClass, marshaller );
        return writer.toString();
    }


    /**
     * Writes to the caller's stream, which the caller keeps owning.
     */
    public static void marshal( Class jaxbClass, Object jaxbObject, OutputStream output )
        throws JAXBException
    {
        Marshaller marshaller = getPooledMarshaller( jaxbClass );
        marshaller.marshal( jaxbObject, output );
        releasePooledMarshaller( jaxbClass, marshaller );
    }


    /**
     * Builds the context the same way as createUnmarshaller; no properties are set, so the
     * marshaller's defaults apply.
     */
    protected static Marshaller createMarshaller( Class jaxbClass )
        throws JAXBException
    {
        JAXBContext jc = JAXBContext.newInstance( jaxbClass.getPackage().getName() );
        return jc.createMarshaller();
    }


    /**
     * A marshaller has no validation state, so a pooled one is reused as it is.
     */
    protected static Marshaller getPooledMarshaller( Class jaxbClass )
        throws JAXBException
    {
        Marshaller marshaller = (Marshaller) _marshalPool.removePooledObject( jaxbClass );
        if ( marshaller == null )
        {
            marshaller = createMarshaller( jaxbClass );
        }
        return marshaller;
    }


    protected static void releasePooledMarshaller( Class jaxbClass, Marshaller marshaller )
    {
        _marshalPool.addPooledObject( jaxbClass, marshaller );
    }


    // *****************************************
    // Utility date format and parsing methods
    // *****************************************

    public static final String format( Date date )
    {
        // A new formatter on each call, because SimpleDateFormat keeps mutable state and cannot be
        // shared between threads.
        final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        return dateFormat.format( date );
    }


    public static final Date parse( String string ) throws ParseException
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        // Uses the default time zone and lenient parsing; text that does not begin with the
        // pattern throws ParseException.
        return dateFormat.parse( string );
    }

}
