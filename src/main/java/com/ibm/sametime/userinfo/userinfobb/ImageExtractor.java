package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.DominoStorageDetails;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lotus.domino.Document;
import lotus.domino.DxlExporter;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Pulls the first GIF or JPEG image out of a Domino document. The image item and the $FILE items
 * are exported as DXL and then scanned with SAX. State for each call is kept in fields, so an
 * instance serves one call at a time.
 */
public class ImageExtractor
{
	// the correct image mime types to use...
	private static final String GIF_MIME_TYPE = "image/gif";
	private static final String JPEG_MIME_TYPE = "image/jpeg";

	/**
	 * Thrown from endElement once image content has been read, to stop parsing early; extractImage
	 * treats it as success.
	 */
	public class FoundImageException extends SAXException
	{
		private static final long serialVersionUID = 1L;

		public FoundImageException()
		{
			super(""); // we borrow SAXException for E'ing out of the parser...
		}
	}

	/**
	 * Thrown when the image item ends without image content, or when the attachment extension is
	 * not GIF or JPEG; extractImage then returns null.
	 */
	public class ImageNotFoundException extends SAXException
	{
		private static final long serialVersionUID = 1L;

		public ImageNotFoundException()
		{
			super("");
		}
		
		public ImageNotFoundException(String msg)
		{
			super(msg);
		}
	}

	// implements the SAX parsing event callbacks
	public class ImageParsingHandler extends DefaultHandler
	{
		// xml element tags
		private static final String ITEM_ELEMENT = "item";
		private static final String PICTURE_ELEMENT = "picture";
		private static final String ATTACHMENT_ELEMENT = "attachmentref";
		private String _attachedFileName = null;
		private static final String GIF_ELEMENT = "gif";
		private static final String JPEG_ELEMENT = "jpeg";

		// parsing state variables
		boolean _imageItemStarted = false;
		boolean _pictureElementStarted = false;

		// the following are only used for finding the image as an Attachment
		boolean _attachmentElementStarted = false;
		boolean _pictureContentStarted = false;
		boolean _attachmentFound = false;

		public void reset()
		{
			_imageItemStarted = false;
			_pictureElementStarted = false;
			_pictureContentStarted = false;
			_attachedFileName = null;
			_attachmentFound = false;
			_attachmentElementStarted = false;
		}

		public void startElement(String namespaceURI, String sName, String qName, org.xml.sax.Attributes attrs)
				throws org.xml.sax.SAXException
		{
			// Everything before the first item element whose name attribute equals _imageFieldName
			// is ignored.
			if (!_imageItemStarted)
			{
				// looking for the FIRST item element
				if (qName.equals(ITEM_ELEMENT) && attrs.getValue("name").equals(_imageFieldName))
					_imageItemStarted = true;
				// else we keep looking for item
			}
			else
			{

				// The first attachmentref inside the image item records the attached file name;
				// any later attachmentref elements are not handled by this branch.
				if (!_attachmentElementStarted && qName.equals(ATTACHMENT_ELEMENT))
				{
					_attachmentElementStarted = true;
					// get the name of the attached file
					_attachedFileName = attrs.getValue("name");
					return;
				}
				
				// this order should be correct for attachments too... 
				if (_attachmentElementStarted || _pictureElementStarted)
				{
					// A file element only matters if its name matches the recorded attachment
					// name. Until that match, every file element returns here.
					if ("file".equals(qName) && _attachmentElementStarted && ! _attachmentFound)
					{
						if (attrs.getValue("name").equals(_attachedFileName))
						{
							_attachmentFound = true;
						}
						return;
					}
					// Image type is to be recognized by the attachment since we rely on the 
					// file name extension, 
					handleFileDataTag(qName);
					// In case we have an image contained in the text itself NOT as an attachment
					// we will check the <gif> or <jpeg> records for the picture element
					handleImageTag(qName);
				}
				else if (!_attachmentElementStarted && !_pictureElementStarted)
				{
					// A picture element inside the item means the image is embedded rather than
					// attached.
					if (qName.equals(PICTURE_ELEMENT))
						_pictureElementStarted = true;
				}
			}
		}
		
		private void handleImageTag(String qName)
		{
			// case there is an embedded image (not an attachment)
			// note that we currently only support GIF and JPEG images
			if (qName.equals(GIF_ELEMENT) && _pictureElementStarted && ! _attachmentElementStarted)
			{
				_imageMimeType = GIF_MIME_TYPE;
				_pictureContentStarted = true;
			}
			else if (qName.equals(JPEG_ELEMENT) && _pictureElementStarted && ! _attachmentElementStarted)
			{
				_imageMimeType = JPEG_MIME_TYPE;
				_pictureContentStarted = true;
			}
		}
		
		private void handleFileDataTag(String qName) throws ImageNotFoundException
		{
			// the image is contained by the file data element...
			if ("filedata".equals(qName) && !_pictureElementStarted && _attachmentElementStarted && _attachmentFound)
			{
				// we check the file extension to see if it is gif or jpeg
				String type = _attachedFileName.substring(_attachedFileName.lastIndexOf('.') + 1);
				if (type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("jpg"))
					_imageMimeType = JPEG_MIME_TYPE;
				else if (type.equalsIgnoreCase("gif"))
					_imageMimeType = GIF_MIME_TYPE;
				else
					throw new ImageNotFoundException("Image file type not supported: " + type);
				
				_pictureContentStarted = true;
			}// if filedata element...
		}

		public void characters(char[] buf, int offset, int len) throws org.xml.sax.SAXException
		{
			// Text may arrive in several chunks, so it is appended rather than assigned.
			if (_pictureContentStarted)
				_imageContent.append(buf, offset, len);
		}

		public void endElement(String namespaceURI, String sName, String qName) throws org.xml.sax.SAXException
		{
			// The first end tag after content has started ends the parse, so only one image is
			// collected.
			if (_pictureContentStarted)
				throw new FoundImageException();
			// Reaching the end of the image item with no attachment reference means no embedded
			// image was found.
			if ((_imageItemStarted) && (!_attachmentElementStarted) && qName.equals(ITEM_ELEMENT))
				throw new ImageNotFoundException();
		}
	}// end Handler

	private static final STLogger s_logger = STLogger.getNewInstance(ImageExtractor.class);
	protected String _imageFieldName = null;
	protected String _imageMimeType = "";
	protected StringBuffer _imageContent = null;
	SAXParser _parser; // used for parsing the XML text from domino

	ImageParsingHandler _parsingHandler = new ImageParsingHandler();

	public ImageExtractor()
	{
		_parsingHandler = new ImageParsingHandler();
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// If the parser cannot be created it stays null, and extractImage then returns null
			// for every document.
			_parser = factory.newSAXParser();
		}
		catch (Exception e)
		{
			s_logger.severe("ImageExtractor", "Failed to create SAX parser", e);
			_parser = null;
		}
	}

	public EncodedImage extractImage(Document document, String imageFieldName)
	{
		try
		{
			if (s_logger.isFinestEnabled())
				s_logger.finest("extractImage", "Entering extractImage");
			if (s_logger.isInfoEnabled())
				s_logger.info("extractImage", "document size " + document.getSize() / 1024 + " KB");
			
			// No need to continue in case the document size is bigger then allowed document size
			int documentSize = document.getSize();
			// Checked before exporting, so documents above the configured maximum never reach the
			// XML parser.
			if (documentSizeNotValid(documentSize) || _parser == null)
			{
				if (s_logger.isInfoEnabled())
					s_logger.info("extractImage", "extractImage end without XML exporting.");
				return null;
			}
			
			DxlExporter dxlexporter = NotesSessionsHandler.getInstance().getImageExporter();
            String exportedDxl = null;
            if (dxlexporter != null) {
				// Export only the image item and the $FILE attachment items; the handler looks for
				// the picture in the one and the file data in the other.
				Vector itemNames = new Vector(2);
				itemNames.add(imageFieldName);
	            itemNames.add("$FILE");
	            dxlexporter.setRestrictToItemNames(itemNames);
	            exportedDxl = dxlexporter.exportDxl(document);
                if (s_logger.isInfoEnabled()) 
                {
              	  StringBuffer msg = new StringBuffer("getting  DxlExporter object From NoteSessionHandler instance for thread id = ");
              	  msg.append(Thread.currentThread().getId());
              	  msg.append("; Exported field name:");
              	  msg.append(imageFieldName);
              	  s_logger.info("extractImage", msg.toString());
                }
            }
			
			if (s_logger.isInfoEnabled())
				s_logger.info("extractImage", "export field to XML is now completed.");
			// TODO; check we are really using this filed name which we export
			// also we can set the image (in UserInfoBB) from this specific pos in the xml, or
			// from the first pos to be identified...
			_imageFieldName = imageFieldName;
			
			StringReader reader = new StringReader(exportedDxl);
			InputSource source = new InputSource(reader);
			// These are reset on every call so state from the previous document does not leak into
			// this one.
			_imageContent = new StringBuffer();
			_imageMimeType = "";
			_parsingHandler.reset();
			// A parse that finds an image ends with FoundImageException; an empty image item ends
			// with ImageNotFoundException.
			_parser.parse(source, _parsingHandler);
			reader.close();
			// Reached only when the document ends without either exception being thrown.
			if (s_logger.isWarningEnabled())
				s_logger.warning("extractImage", " Image extractor: Image not found");
			return null; // should not get to this stage since ImageNotFoundException may occur
		}
		catch (FoundImageException e)
		{
			if (s_logger.isInfoEnabled())
				s_logger.info("extractImage", " Image found. Mime type is: " + _imageMimeType);
			
			// Strips spaces, carriage returns and line feeds from the collected base64 text.
			String strImage = _imageContent.toString().replaceAll("[ \r\n]", "");
			return new EncodedImage(_imageMimeType, strImage);
		}
		catch (Exception t)
		{
			s_logger.severe("extractImage", "extractImage Exception: ", t);
			return null;
		}
	}

	/**
	 * This method check according to the user settings if the max size of a document was set This check
	 * is to aviod the use of XML parser with big images
	 * 
	 * @param documentSize
	 * @return boolean
	 */
	private boolean documentSizeNotValid(int documentSize)
	{
		// NOTES storage settings take priority over NOTES_CUSTOM_DB. With neither, or with no
		// maximum set, the document is allowed. A size equal to the maximum also passes.
		DominoStorageDetails dominoStorage = null;

		// Get the Notes repository settings from the config data
		dominoStorage = (DominoStorageDetails) ConfigData
				.getStorageDetails("NOTES");
		if (dominoStorage == null)
		{
			// if No NOTES storage set for business details check for DB storage
			dominoStorage = (DominoStorageDetails) ConfigData
					.getStorageDetails("NOTES_CUSTOM_DB");
		}

		if (dominoStorage == null)
		{ // No suitable Storage types found. returning false to allow image processing
			if (s_logger.isInfoEnabled())
				s_logger
						.info("documentSizeNotValid",
								"No suitable Storage types found. returning false to allow image processing ");
			return false;
		}

		if (dominoStorage.isMaxSizeSet() && (documentSize > dominoStorage.getDocumentMaxSize()))
		{
			if (s_logger.isWarningEnabled())
				s_logger.warning("documentSizeNotValid", "Document size is larger then the allowed maximum  "
						+ dominoStorage.getDocumentMaxSize() / 1024 + " KB.");
			return true;
		}
		else
		{
			return false;
		}
	}


}
