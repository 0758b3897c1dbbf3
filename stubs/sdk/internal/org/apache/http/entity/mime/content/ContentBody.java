// Stand-in for the relocated httpmime copy: hands on to httpmime's ContentBody.
package internal.org.apache.http.entity.mime.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
