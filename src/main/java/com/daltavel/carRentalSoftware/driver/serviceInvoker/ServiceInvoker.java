/*
 * Posts a JSON string to a URL with Apache HttpClient and returns the response body as a string. A
 * new client is built for each call, and its connection manager is shut down however the call
 * ends. A 200 status has its body read fully and returned. Any other status is printed to standard
 * output, and null is returned.
 */
package com.daltavel.carRentalSoftware.driver.serviceInvoker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class ServiceInvoker {

	public String sendJson(String url, String message) throws Exception {
		String content = null;
		HttpPost post = new HttpPost(url);
		// The body is encoded as UTF-8 and labelled application/json before being attached to the
		// POST.
		StringEntity stringEntity = new StringEntity(message, "UTF-8");
		stringEntity.setContentType(new BasicHeader("Content-Type",
				"application/json"));
		post.setEntity(stringEntity);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(post);

			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity entity = httpResponse.getEntity();
				InputStream in = entity.getContent();
				ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				// Reads in 1024-byte chunks until read returns -1, appending only readCount bytes
				// each time, so a short final read adds no leftover bytes from the buffer.
				while (true) {
					int readCount = in.read(buff);
					if (readCount == -1) {
						break;
					}
					bytearray.write(buff, 0, readCount);
				}
				content = new String(bytearray.toByteArray());
			}

			else {
				System.out.print(statusLine.getStatusCode());
			}

		} catch (Exception e) {
			// Failures from executing the request or reading the body are rethrown as a plain
			// Exception with a prefixed message, so callers see one exception type.
			throw new Exception("Problem connecting to the server "
					+ e.getMessage());
		} finally {
			// Runs after success, non-200 and failure alike, releasing the connections of this
			// per-call client.
			client.getConnectionManager().shutdown();
		}
		return content;
	}
}
