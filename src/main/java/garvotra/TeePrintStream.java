package garvotra;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * PrintStream que escribe todo a la vez en el archivo del reporte y en la consola, y vacia ambos en
 * cada linea, de modo que el reporte queda completo cuando termina el programa.
 */
public class TeePrintStream extends PrintStream {

    private final PrintStream consola;

    public TeePrintStream(OutputStream archivo, PrintStream consola) {
        super(archivo, true);
        this.consola = consola;
    }

    @Override
    public void write(int b) {
        super.write(b);
        consola.write(b);
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        consola.write(buf, off, len);
    }

    @Override
    public void flush() {
        super.flush();
        consola.flush();
    }
}
