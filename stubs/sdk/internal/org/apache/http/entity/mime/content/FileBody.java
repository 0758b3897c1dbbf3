// Stand-in for the relocated httpmime copy: hands on to httpmime's FileBody.
package internal.org.apache.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {
	public FileBody(File file) {
		super(file);
	}
}
