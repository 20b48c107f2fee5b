// Stand-in for the Niagara framework: a file in the station's file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;

public interface BIFile
{
  InputStream getInputStream() throws IOException;
}
