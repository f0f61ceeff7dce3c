/*
 * Exports a slideshow as one self-contained HTML file built from the bundled "slideshow.html"
 * template. save picks the target path, embeds the logo and two icons as base64 data URLs, writes
 * the template up to the line holding the slides marker, and keeps the rest in memory. Each slide
 * call then appends one script object literal with the PNG image and escaped texts. done writes
 * the kept rest, closes the file and opens it. Calls must run in that order: save, any number of
 * slide calls, then done.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Utility;
import evlelix.core.util.PNG;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class HTMLBuilder extends SlideAssembler{
    // PRIVATE
    private static final String LOGO="#logo#";
    private static final String FULLSCREEN="#fullscreen#";
    private static final String DESCRIPTION="#description#";
    private static final String TITLE="#title#";
    /**
     * Matched anywhere in a line. The whole line holding it is dropped, and it splits the template
     * into the part written by save and the part kept in tail.
     */
    private static final String SLIDES="//#slides#";

    /**
     * Template text after the slides marker line, written by done. It stays empty if the marker
     * never occurs.
     */
    private String tail;
    private String file;
    /**
     * Open only from a successful save until done. While it is null, slide and done do nothing.
     */
    private OutputStreamWriter writer;

    public boolean save(Drawer drawer,boolean phased,boolean threeD){
        try{
            // The default name and the dialog suggestion depend on the mode, for example "phase
            // 3D" for a phased 3D export and "presentation" otherwise.
            String name=Utilities.fileName(drawer,phased,".html",phased?(threeD?"phase 3D":"phase 2D"):"presentation");
            String logoURL=dataURL(drawer.sport().string("logo"),"image/png");
            String fullscreenURL=dataURL("image/desktop_mode.png","image/png");
            String descriptionURL=dataURL("image/document.png","image/png");
            // A null result means no path was chosen, and save returns false without writing.
            file=Utility.save(drawer.context(),evlelix.core.widget.Environment.caption("drawer_lp_slideshow_dialog").value(),name);
            if(file!=null){
                tail="";
                // The extension check ignores case, so "Show.HTM" is kept as is while "show"
                // becomes "show.html".
                if(!file.toLowerCase().endsWith(".html") && !file.toLowerCase().endsWith(".htm"))
                    file+=".html";
                StringBuilder sb=new StringBuilder();
                InputStream input=Utility.resource("slideshow.html");
                if(input!=null){
                	// True until the marker line is reached. Lines before it go straight to the
                	// file, and lines after it are buffered.
                	boolean isPrefix=true;
                    writer=new OutputStreamWriter(new FileOutputStream(file),"UTF8");
                    BufferedReader reader=new BufferedReader(new InputStreamReader(input,"UTF8"));
                    for(String line; (line=reader.readLine())!=null;){
                        // replace only substitutes the first occurrence of each placeholder in a
                        // line.
                        line=replace(line,LOGO,logoURL);
                        line=replace(line,FULLSCREEN,fullscreenURL);
                        line=replace(line,DESCRIPTION,descriptionURL);
                        // The title goes through the script-string escaping, so quotes and
                        // backslashes in it are backslash-escaped.
                        line=replace(line,TITLE,htmlString(Utilities.fileTitle(drawer,phased),true));
                        if(isPrefix){
                            if(line.indexOf(SLIDES)<0){
                                writer.write(line);
                                writer.write("\n");
                            }
                            else
                            	isPrefix=false;
                        }
                        else{
                            sb.append(line);
                            sb.append("\n");
                        }
                    }
                    // The writer stays open on purpose, because the slides are written into it
                    // before done appends this tail.
                    tail=sb.toString();
                    reader.close();
                    return true;
                }
            }
        }
        catch(IOException e){
            // Clearing file stops done from opening a half-written file.
            file=null;
        }
        return false;
    }

    /**
     * Reads a bundled resource fully in 1 KB chunks and returns "data:<mime>;base64,<encoded
     * bytes>". A read failure yields an empty string, so the placeholder is replaced by nothing.
     */
    private String dataURL(String asset,String mime){
        try{
            StringBuilder sb=new StringBuilder("data:");
            sb.append(mime);
            sb.append(";base64,");
            ByteArrayOutputStream buffer=new ByteArrayOutputStream();
            InputStream input=Utility.resource(asset);
            byte[] buf=new byte[1024];
            int n;
            while((n=input.read(buf))>=0)
                buffer.write(buf,0,n);
            input.close();
            sb.append(Base64.encode(buffer.toByteArray(),true));
            return sb.toString();
        }
        catch(IOException e){}
        return "";
    }

    public static void htmlString(StringBuilder sb,String s){htmlString(sb,s,true);}
    private static String htmlString(String s,boolean code){
        StringBuilder sb=new StringBuilder();
        htmlString(sb,s,code);
        return sb.toString();
    }
    // code=true => JS, false => HTML
    private static void htmlString(StringBuilder sb,String s,boolean code){
        for(int i=0;i<s.length();++i){
            char c=s.charAt(i);
            switch(c){
            case '"':
                if(code)
                    sb.append("\\\"");
                else
                    sb.append("\"");
                break;
            case '\'':
                if(code)
                    sb.append("\\'");
                else
                    sb.append("'");
                break;
            case '\\':
                if(code)
                    sb.append("\\\\");
                else
                    sb.append("\\");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '\u25cf':
            case '\u2022':
            case '\u25aa':
                sb.append("&bull;");
                break;
            case '/':
                sb.append("&frasl;");
                break;
            case '\n':
                sb.append("<br>");
                break;
            case '\t':
                sb.append("&nbsp;&nbsp;&nbsp;");
                break;
            case '\r':
                break;
            case '\u2780':
            case '\u2781':
            case '\u2782':
            case '\u2783':
            case '\u2784':
            case '\u2785':
            case '\u2786':
            case '\u2787':
            case '\u2788':
            case '\u2789':{
                sb.append("<div class='circlednumber'>");
                int n=c-10111;
                sb.append(Integer.toString(n));
                sb.append("</div>");
                break;
                }
            default:
                sb.append(c);
                break;
            }
        }
    }

    @Override
    public void slide(Bitmap bitmap,String title,String description){
        if(writer!=null)
            try{
                // Each slide becomes one object literal followed by a comma, inserted where the
                // marker line stood in the template.
                writer.write("{\"source\":\"data:image/png;base64,");
                writer.write(Base64.encode(PNG.transparent(bitmap),true));
                writer.write("\", \"caption\":\"");
                writer.write(htmlString(title,true));
                writer.write("\",");
                // A null or empty description leaves the key out entirely.
                if(description!=null && description.length()>0){
                    writer.write("\"description\":\"");
                    // The description is HTML already, its text escaped by Doc; only backslashes
                    // would break the script string.
                    writer.write(description.replace("\\","\\\\"));
                    writer.write("\",");
                }
                writer.write("},\n");
                }
            catch(IOException e){}
    }

    public void done(){
        if(writer!=null){
            try{
                writer.write(tail);
                writer.close();
                }
            catch(IOException e){}
            // Cleared even when writing fails, so a second done or a later slide does nothing.
            writer=null;
            if(file!=null)
                Utility.open(file);
        }
    }

    /**
     * Replaces only the first occurrence. A line without the placeholder comes back unchanged.
     */
    private String replace(String source,String searched,String value){
        int index=source.indexOf(searched);
        if(index<0)
            return source;
        else
            return source.substring(0,index)+value+source.substring(index+searched.length());
    }
}
