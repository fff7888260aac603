package com.ibm.sametime.userinfo.userinfobb;

/**
 * EncodedImage
 *
 *
 *  Description: This class is a container for image and its data type (MIME type)
 *
 *
 */
public class EncodedImage
{
    private final String _mimeType; // MIME type of the image (e.g. image/jpeg)
    private final String _content; // base64 encoded content of the image
    
    /**
     * Package-private, so images can be built only inside this package.
     */
    EncodedImage(String mimeType, String content)
    {
        _mimeType = mimeType;
        _content = content;
    }
    
    /**
     * Returns the MIME type of the image
     * @return mime type
     */
    public String getMimeType()
    {
        return _mimeType;
    }
    
    /**
     * Returns the base64 encoded content of the image
     * @return encoded content
     */
    public String getContent()
    {
        return _content;
    }
}
