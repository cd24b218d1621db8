/*
 * Supplies a token string, which the OCR service fetches when none is stored.
 */
package com.norletia.ocr;

import java.io.IOException;

public interface NorleTiaCredentialProvider {


    String getFederationToken() throws IOException;

}
