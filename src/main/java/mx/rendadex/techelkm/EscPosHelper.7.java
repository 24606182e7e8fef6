package mx.rendadex.techelkm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class EscPosHelper {

    // ─── Comandos ESC/POS ─────────────────────────────────
    private static final byte[] INIT           = {0x1B, 0x40};
    /**
     * Alignment set by ESC a applies to every following line until another alignment command.
     */
    private static final byte[] ALIGN_LEFT     = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER   = {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT    = {0x1B, 0x61, 0x02};
    private static final byte[] BOLD_ON        = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF       = {0x1B, 0x45, 0x00};
    private static final byte[] FONT_BIG       = {0x1D, 0x21, 0x11}; // Doble tamaño
    private static final byte[] FONT_NORMAL    = {0x1D, 0x21, 0x00}; // Tamaño normal
    /**
     * GS V with m = 65 feeds to the cutting position plus n units, then cuts. Here n is 0.
     */
    private static final byte[] CUT            = {0x1D, 0x56, 0x41, 0x00};

    private static final byte[] CHARSET_LATIN = new byte[]{0x1B, 0x74, 0x10};
    
    
    
    
    /**
     * Item row for TTerminado and TTerminado2. All amounts are preformatted strings and are
     * printed exactly as given.
     */
    public static class ItemTicketTermiando {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }
    
    /**
     * Input for TTerminado. nombreValet, folio, fecha, placa, iva and asesor skip their block only
     * when null. comercio, cliente, telefono and descripcion also skip it when empty.
     */
    public static class Terminado {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketTermiando> items;
        public String subtotal1;
        public String descuento; 
        public String subtotal2; 
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
        public Bitmap logo;
    }

    /**
     * Builds one complete ESC/POS byte stream: printer commands plus CP1252 text. Any exception is
     * caught and printed, and the bytes written so far are still returned. A failure partway
     * therefore yields a ticket with no totals and no cut command.
     */
    public byte[] TTerminado(Terminado d) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String pn_codepage = "CP1252";
            // Separator of 32 dots, the full width of a line at normal size.
            String linea1 = "................................\n";
            // INIT resets every printer mode, including the code table, so it must come first. A
            // code table selected before it would be undone.
            bos.write(INIT);
            // Code table 16 must match the CP1252 encoding used for every text write below. Change
            // both together, or accented characters print as other glyphs.
            bos.write(CHARSET_LATIN);
            
            // FOLIO
            bos.write(ALIGN_CENTER);
            
            if (d.nombreValet != null){
                    bos.write(ALIGN_CENTER);
                     
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    // FONT_BIG doubles character width, so a 32-column line holds 16 characters.
                    // That is why header fields wrap at 16 and body fields at 32.
                    String textoanombreValet =  wrapText(d.nombreValet.toUpperCase(),16);
                    bos.write((textoanombreValet+"\n").getBytes(pn_codepage));
                    // Size and bold persist across lines, so they are reset before the next block.
                    bos.write(FONT_NORMAL);
                    bos.write(BOLD_OFF); 
            }
            
            if(d.folio!=null){ 
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textofolio =  wrapText(d.folio,16);
                    bos.write(("FOLIO: "+textofolio+"\n").getBytes(pn_codepage));
                    bos.write(FONT_NORMAL);
                    bos.write(BOLD_OFF);
            }
            
            if(d.fecha!=null){
                bos.write((d.fecha+"\n").getBytes(pn_codepage));
            }
            
           
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // Logo aquí 
            if (d.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.logo));
                // A newline is the same single byte in UTF-8 and CP1252. The encoding used here
                // does not change the output.
                bos.write("\n".getBytes("UTF-8"));
                
                // Imprime linea
                if(d.comercio==null || d.comercio.isEmpty()){
                    // The comercio block ends with its own separator. This one closes the logo
                    // only when that block is skipped, so exactly one separator follows the logo
                    // either way.
                    bos.write(linea1.getBytes(pn_codepage));
                }
            }
            
            // Agrega comercio
            if(d.comercio!=null && !d.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(pn_codepage));

                // nombreti incia con Comando de negritas
                bos.write(BOLD_ON); 
                //impresion de comercio comando wraptext que alinea a 32 caracteres
                String textoacomercio =  wrapText(d.comercio.toUpperCase(),32);
                bos.write((textoacomercio+"\n\n").getBytes(pn_codepage)); 

                // final de  linea de negritas
                bos.write(BOLD_OFF);
                
                bos.write(linea1.getBytes(pn_codepage));
            }
            
           
            if (d.cliente != null && !d.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textocliente =  wrapText(d.cliente,32);
                bos.write((textocliente+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            if (d.telefono != null && !d.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write((d.telefono+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            // Only null skips this block. An empty placa still prints the label followed by two
            // blank lines.
            if (d.placa != null) {
                bos.write("Placa/ID:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write(FONT_BIG);
                bos.write((d.placa+"\n\n").getBytes(pn_codepage)); 
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (d.descripcion != null && !d.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textodescripcion =  wrapText(d.descripcion,32);
                bos.write((textodescripcion+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // A null items list throws here. The ticket then ends at the separator above.
            for(ItemTicketTermiando d2 : d.items){
               
                // Alignment stays in effect until changed, and each item ends right-aligned. Left
                // alignment must be set again at the start of every item.
                bos.write(ALIGN_LEFT);
                String textoconcepto =  wrapText(d2.concepto,32);
                bos.write((textoconcepto+"\n").getBytes(pn_codepage)); 
                
                bos.write(ALIGN_RIGHT);
                bos.write(("C:"+d2.cantidad+"\n").getBytes(pn_codepage)); 
                bos.write(("PU:$"+d2.precio_unitario+"\n").getBytes(pn_codepage)); 
                
                // Only the exact string "0.00" hides the line. A value of "0" or "0.0" still
                // prints as a discount.
                if(d2.descuentoc!=null && !d2.descuentoc.equals("0.00")){
                    bos.write(("D:$"+d2.descuentoc+"\n").getBytes(pn_codepage)); 
                }
                
                bos.write(("PF:$"+d2.precio_final+"\n\n").getBytes(pn_codepage)); 
            }
            
            
            bos.write(ALIGN_RIGHT);

             
            // This line prints even when subtotal1 is null, and string concatenation then prints
            // the word null. The TOTAL line below behaves the same way.
            bos.write(("SUBTOTAL: $"+d.subtotal1+"\n").getBytes(pn_codepage));
        

            // The same exact-match rule applies here. When there is no discount, only subtotal1
            // appears; subtotal2 prints only beneath a discount line.
            if(d.descuento!=null && !d.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $"+d.descuento+"\n").getBytes(pn_codepage));  
                bos.write(("SUBTOTAL: $"+d.subtotal2+"\n").getBytes(pn_codepage));
            }
            
            if(d.iva!=null){bos.write(("IVA: $"+d.iva+"\n").getBytes(pn_codepage));}
           
            
            bos.write(BOLD_ON); 
            bos.write(("TOTAL: $"+d.total+"\n").getBytes(pn_codepage));
            bos.write(BOLD_OFF);
            
            
            bos.write(linea1.getBytes(pn_codepage));
           
            // ASESOR//
            if(d.asesor !=null){
                // Restores left alignment after the right-aligned totals.
                bos.write(ALIGN_LEFT);
                // asesor is printed as the label and asesorn as the bold value beneath it. Whether
                // the block prints depends on asesor alone.
                bos.write((d.asesor+": \n").getBytes(pn_codepage));  
                
                bos.write(BOLD_ON);
                String textoasesorn =  wrapText(d.asesorn,32);
                bos.write((textoasesorn+"\n\n").getBytes(pn_codepage));  
                bos.write(BOLD_OFF);
            }
            
            bos.write(linea1.getBytes(pn_codepage));
            // footer
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
           
            bos.write(("www.ejemplo.example\n").getBytes(pn_codepage)); 
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(pn_codepage));
            // Two line feeds precede the cut. With n = 0, CUT adds no feed beyond the cutting
            // position.
            bos.write(new byte[]{'\n', '\n'});
            bos.write(CUT);
        }catch (Exception f){f.printStackTrace();}
        return bos.toByteArray();
    
    }
    
    /**
     * Same fields and rules as Terminado, plus qr.
     */
    public static class Terminado2 {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketTermiando> items;
        public String subtotal1;
        public String descuento; 
        public String subtotal2; 
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
        public Bitmap logo;
        public Bitmap qr;
    }
    
    /**
     * Same layout and catch-and-return behaviour as TTerminado, with the qr image inserted after
     * the comercio block.
     */
    public byte[] TTerminado2(Terminado2 dd) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String pn_codepage = "CP1252";
            String linea1 = "................................\n";
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            
            // FOLIO
            bos.write(ALIGN_CENTER);
            
            if (dd.nombreValet != null){
                    bos.write(ALIGN_CENTER);
                     
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textonombreValet =  wrapText(dd.nombreValet.toUpperCase(),16);
                    bos.write((textonombreValet+"\n").getBytes(pn_codepage));
                    bos.write(FONT_NORMAL);
                    bos.write(BOLD_OFF); 
            }
            
            if(dd.folio!=null){ 
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textofolio =  wrapText(dd.folio,16);
                    bos.write(("FOLIO: "+textofolio+"\n").getBytes(pn_codepage));
                    bos.write(FONT_NORMAL);
                    bos.write(BOLD_OFF);
            }
            
            if(dd.fecha!=null){
                bos.write((dd.fecha+"\n").getBytes(pn_codepage));
            }
            
           
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // Logo aquí 
            if (dd.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(dd.logo));
                bos.write("\n".getBytes("UTF-8"));
                
                // Imprime linea
                if(dd.comercio==null || dd.comercio.isEmpty()){
                    bos.write(linea1.getBytes(pn_codepage));
                }
            }
            
            // Agrega comercio
            if(dd.comercio!=null && !dd.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(pn_codepage));

                // nombreti incia con Comando de negritas
                bos.write(BOLD_ON); 
                //impresion de comercio comando wraptext que alinea a 32 caracteres
                String textoacomercio =  wrapText(dd.comercio.toUpperCase(),32);
                bos.write((textoacomercio+"\n\n").getBytes(pn_codepage)); 

                // final de  linea de negritas
                bos.write(BOLD_OFF);
                
                bos.write(linea1.getBytes(pn_codepage));
            }
            
            // Unlike the logo, the QR is followed by no separator. Client data starts right after
            // its newline.
            if (dd.qr != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(dd.qr));
                bos.write("\n".getBytes("UTF-8"));
            }
           
            if (dd.cliente != null && !dd.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textocliente =  wrapText(dd.cliente,32);
                bos.write((textocliente+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            if (dd.telefono != null && !dd.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write((dd.telefono+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            if (dd.placa != null) {
                bos.write("Placa/ID:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write(FONT_BIG);
                bos.write((dd.placa+"\n\n").getBytes(pn_codepage)); 
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (dd.descripcion != null && !dd.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textodescripcion =  wrapText(dd.descripcion,32);
                bos.write((textodescripcion+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // A null items list throws here, as in TTerminado.
            for(ItemTicketTermiando d2 : dd.items){
               
                // Restored for every item because the previous one ended right-aligned.
                bos.write(ALIGN_LEFT);
                String textoconcepto =  wrapText(d2.concepto,32);
                bos.write((textoconcepto+"\n").getBytes(pn_codepage)); 
                
                bos.write(ALIGN_RIGHT);
                bos.write(("C:"+d2.cantidad+"\n").getBytes(pn_codepage)); 
                bos.write(("PU:$"+d2.precio_unitario+"\n").getBytes(pn_codepage)); 
                
                if(d2.descuentoc!=null && !d2.descuentoc.equals("0.00")){
                    bos.write(("D:$"+d2.descuentoc+"\n").getBytes(pn_codepage)); 
                }
                
                bos.write(("PF:$"+d2.precio_final+"\n\n").getBytes(pn_codepage)); 
            }
            
            
            bos.write(ALIGN_RIGHT);

             
            bos.write(("SUBTOTAL: $"+dd.subtotal1+"\n").getBytes(pn_codepage));
        

            if(dd.descuento!=null && !dd.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $"+dd.descuento+"\n").getBytes(pn_codepage));  
                bos.write(("SUBTOTAL: $"+dd.subtotal2+"\n").getBytes(pn_codepage));
            }
            
            if(dd.iva!=null){bos.write(("IVA: $"+dd.iva+"\n").getBytes(pn_codepage));}
           
            
            bos.write(BOLD_ON); 
            bos.write(("TOTAL: $"+dd.total+"\n").getBytes(pn_codepage));
            bos.write(BOLD_OFF);
            
            
            bos.write(linea1.getBytes(pn_codepage));
           
            // ASESOR//
            if(dd.asesor !=null){
                bos.write(ALIGN_LEFT);
                bos.write((dd.asesor+": \n").getBytes(pn_codepage));  
                
                bos.write(BOLD_ON);
                String textoasesorn =  wrapText(dd.asesorn,32);
                bos.write((textoasesorn+"\n\n").getBytes(pn_codepage));  
                bos.write(BOLD_OFF);
            }
            
            bos.write(linea1.getBytes(pn_codepage));
            // footer
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
           
            bos.write(("www.ejemplo.example\n").getBytes(pn_codepage)); 
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(pn_codepage));
            bos.write(new byte[]{'\n', '\n'});
            bos.write(CUT);
        }catch (Exception f){f.printStackTrace();}
        return bos.toByteArray();
    
    }
    

    //FAMOSO TICKET ENTREGADO/////////////
    public static class ItemTicketEntregado {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;

        
    }
    
    /**
     * Input for TEntregado. Same fields and null rules as Terminado, but with its own item type,
     * ItemTicketEntregado.
     */
    public static class Entregado {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketEntregado> items;
        public String subtotal1;
        public String descuento; 
        public String subtotal2; 
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
        public Bitmap logo;
        
    }
    
    /**
     * Same layout and catch-and-return behaviour as TTerminado, built from an Entregado.
     */
    public byte[] TEntregado(Entregado e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String pn_codepage = "CP1252";
            String linea1 = "................................\n";
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            
            // FOLIO
            bos.write(ALIGN_CENTER);
            
            if (e.nombreValet != null){
                    bos.write(ALIGN_CENTER);
                     
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textonombreValet =  wrapText(e.nombreValet.toUpperCase(),16);
                    bos.write((textonombreValet+"\n").getBytes(pn_codepage));
                    bos.write(FONT_NORMAL);
                    bos.write(BOLD_OFF); 
            }
            
            if(e.folio!=null){ 
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textofolio =  wrapText(e.folio,16);
                    bos.write(("FOLIO: "+textofolio+"\n").getBytes(pn_codepage));
                    bos.write(FONT_NORMAL);
                    bos.write(BOLD_OFF);
            }
            
            if(e.fecha!=null){
                bos.write((e.fecha+"\n").getBytes(pn_codepage));
            }
            
           
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // Logo aquí 
            if (e.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(e.logo));
                bos.write("\n".getBytes("UTF-8"));
                
                // Imprime linea
                if(e.comercio==null || e.comercio.isEmpty()){
                    bos.write(linea1.getBytes(pn_codepage));
                }
            }
            
            // Agrega comercio
            if(e.comercio!=null && !e.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(pn_codepage));

                // nombreti incia con Comando de negritas
                bos.write(BOLD_ON); 
                //impresion de comercio comando wraptext que alinea a 32 caracteres
                String textoacomercio =  wrapText(e.comercio.toUpperCase(),32);
                bos.write((textoacomercio+"\n\n").getBytes(pn_codepage)); 

                // final de  linea de negritas
                bos.write(BOLD_OFF);
                
                bos.write(linea1.getBytes(pn_codepage));
            }
            
           
            if (e.cliente != null && !e.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textocliente =  wrapText(e.cliente,32);
                bos.write((textocliente+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            if (e.telefono != null && !e.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write((e.telefono+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            if (e.placa != null) {
                bos.write("Placa/ID:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write(FONT_BIG);
                bos.write((e.placa+"\n\n").getBytes(pn_codepage)); 
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (e.descripcion != null && !e.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textodescripcion =  wrapText(e.descripcion,32);
                bos.write((textodescripcion+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // A null items list throws here, as in TTerminado.
            for(ItemTicketEntregado e2 : e.items){
               
                // Restored for every item because the previous one ended right-aligned.
                bos.write(ALIGN_LEFT);
                String textoconcepto =  wrapText(e2.concepto,32);
                bos.write((textoconcepto+"\n").getBytes(pn_codepage)); 
                
                bos.write(ALIGN_RIGHT);
                bos.write(("C:"+e2.cantidad+"\n").getBytes(pn_codepage)); 
                bos.write(("PU:$"+e2.precio_unitario+"\n").getBytes(pn_codepage)); 
                
                if(e2.descuentoc!=null && !e2.descuentoc.equals("0.00")){
                    bos.write(("D:$"+e2.descuentoc+"\n").getBytes(pn_codepage)); 
                }
                
                bos.write(("PF:$"+e2.precio_final+"\n\n").getBytes(pn_codepage)); 
            }
            
            
            bos.write(ALIGN_RIGHT);

             
            bos.write(("SUBTOTAL: $"+e.subtotal1+"\n").getBytes(pn_codepage));
        

            if(e.descuento!=null && !e.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $"+e.descuento+"\n").getBytes(pn_codepage));  
                bos.write(("SUBTOTAL: $"+e.subtotal2+"\n").getBytes(pn_codepage));
            }
            
            if(e.iva!=null){bos.write(("IVA: $"+e.iva+"\n").getBytes(pn_codepage));}
           
            
            bos.write(BOLD_ON); 
            bos.write(("TOTAL: $"+e.total+"\n").getBytes(pn_codepage));
            bos.write(BOLD_OFF);
            
            
            bos.write(linea1.getBytes(pn_codepage));
            
            
            //ASESOR//
            if(e.asesor !=null){
                bos.write(ALIGN_LEFT);
                bos.write((e.asesor+": \n").getBytes(pn_codepage));  
                
                bos.write(BOLD_ON);
                String textoasesorn =  wrapText(e.asesorn,32);
                bos.write((textoasesorn+"\n\n").getBytes(pn_codepage));  
                bos.write(BOLD_OFF);
            }
            
            bos.write(linea1.getBytes(pn_codepage));
            // footer
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
           
            bos.write(("www.ejemplo.example\n").getBytes(pn_codepage)); 
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(pn_codepage));
            bos.write(new byte[]{'\n', '\n'});
            bos.write(CUT);
        }catch (Exception f){f.printStackTrace();}
        return bos.toByteArray();
    }
}
