package garvotra;

public class UsoServicios {
    /**
     * Este metodo toma los parametros de ejecucion y verifica si ingreso todos los parametros
     * @param args parametros del servicio
     */
    public static void main(String[] args) {
        // Only ArrayIndexOutOfBoundsException is handled here; other exceptions from Servicios
        // propagate out of main.
        try {
            new Servicios(args);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Error: Todos los Parametros del Servicio son requeridos");
            System.exit(1);
        }

    }
}
