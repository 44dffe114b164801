/*
 * Turns command-line arguments into KEY=value pairs stored in a ParamManager. makeArgString joins
 * the arguments with spaces and passes the line to parseArg, which cuts one pair at a time from
 * the front of the line, upper-cases the key and stores it through setParameter. Once the line is
 * used up, a CFGFILE value, if present, makes the ParamManager load parameters from that file.
 */
package com.m.expimp.common;

public class ParseCommand
{

    private static final String whiteSpaceChars = " \t\r\n\f";
    private static final char keyValueSeparator = '=';
    private static final String quotationChars = "\'\"";
    
    private String[] args;
    private ParamManager paramManager;
    
    public ParseCommand(String[] _args, ParamManager pm)
    {
        args = _args;
        paramManager = pm;
    }
    
    public void makeArgString() throws Exception 
    {
        StringBuffer sb = new StringBuffer("");
        int argsCnt = args.length;
        for (int i = 0; i < argsCnt; i++)
            sb.append(args[i]).append(' ');
        parseArg(sb.toString());
    }

    public void parseArg(String line) throws Exception
    {
        // Each pass removes one pair from the front of line and ends only through the breaks
        // below.
        while (true)
        {
            // Start key index
            int keyStart = 0;
            int len = line.length();
            
            if (len <= 0)
                break;
            
            //Skip initial whitespaces
            while(keyStart < len)
            {
                if(whiteSpaceChars.indexOf(line.charAt(keyStart)) != -1)
                    keyStart++;
                else
                    break;
            }
            
            int separatorIndex = keyStart;
            // Skip right until the key-value separator
            while (separatorIndex < len && keyValueSeparator != line.charAt(separatorIndex))
                separatorIndex++;
            
            // The key runs up to the next '=', so a word without '=' merges into the next key:
            // "abc x=1" gives key "ABC X".
            String key = line.substring(keyStart, separatorIndex).toUpperCase().trim();
            int valueIndex = separatorIndex + 1;

            // Skip whitespaces
            while (valueIndex < len && whiteSpaceChars.indexOf(line.charAt(valueIndex)) != -1)
                valueIndex++;
            
            String value;
            int nextIndex;
            // USER and TABLE values may hold spaces. The value runs up to the next '=', then backs
            // over whitespace and the next key's word. In "USER=a, b TABLE=t" the '=' at index 15
            // steps back to the space at index 9, so the value is "a, b".
            if(key.equals("USER") || key.equals("TABLE"))
            {
                for(nextIndex = valueIndex; nextIndex < len; nextIndex++)
                    if( keyValueSeparator == line.charAt(nextIndex))
                        break;

                if(nextIndex < len)
                {
                    nextIndex--;
                    while (valueIndex < nextIndex && whiteSpaceChars.indexOf(line.charAt(nextIndex)) != -1)
                         nextIndex--;
                    while (valueIndex < nextIndex && whiteSpaceChars.indexOf(line.charAt(nextIndex)) == -1)
                         nextIndex--;
                }
                        
                // Without a later '=', the value runs to the end of the line; setParameter trims
                // the trailing space.
                value = (separatorIndex < len) ? line.substring(valueIndex, nextIndex) : "";
            }
            else
            {
                boolean stringOpen = false;
                // Other values end at the first whitespace outside quotes; a ' or " each toggles
                // the open state, whatever quote opened it.
                for (nextIndex = valueIndex; nextIndex < len; nextIndex++)
                {
                    if (quotationChars.indexOf(line.charAt(nextIndex)) != -1)
                    {
                        if (stringOpen)
                            stringOpen = false;
                        else
                            stringOpen = true;
                    }
                    else
                    {
                        if ( !stringOpen && whiteSpaceChars.indexOf(line.charAt(nextIndex)) != -1 )
                            break;
                    }
                }
                
                value = (separatorIndex < len) ? line
                        .substring(valueIndex, nextIndex) : "";
     
                if(key.equalsIgnoreCase("QUERY")) // The value of QUERY option may contain quotation chars.
                    value = value.replaceAll("\\\\'", "\'");
                else
                    value = value.replaceAll("\'", ""); // Remove quotation chars
                if(key.equalsIgnoreCase("USERNAME")) // USERNAME keeps its double quotes
                    ;
                else
                    value = value.replaceAll("\"", ""); // Remove quotation chars
            }
            
            // Reached when only whitespace is left: for a remaining " " (len 1), separatorIndex is
            // 1 and valueIndex is 2, so nextIndex is 2 > 1 and no empty key is stored. A trailing
            // word without '=' ends the loop the same way and is dropped.
            if (nextIndex > len)
                break;

            setParameter(key + "=" + value);
            // The next pass starts at the whitespace that ended this value.
            line = line.substring(nextIndex, len);
    
        }

        String cfgFileName  = paramManager.getValue("CFGFILE");
        if (cfgFileName  != null)
        {
            paramManager.loadParameter(cfgFileName );
        }
    }
    
    private void setParameter(String arg) throws Exception
    {
        // arg always holds '=', since parseArg builds it as key + "=" + value; the first '='
        // splits it, so "a=b=c" gives value "b=c".
        int offset = arg.indexOf('=');
        String name  = arg.substring(0, offset).trim();
        String value = arg.substring(offset + 1, arg.length()).trim();
        paramManager.setValue(name, value);
    }

}
