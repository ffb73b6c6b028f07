/*
 * Command-line entry point that maps "-c" and "-d" to GZipHandler's compress and uncompress and
 * prints the path of the result. Two static helpers do the same work from string paths and treat
 * an empty destination as none. Every method catches all exceptions and prints the message and
 * stack trace instead of passing them on, so callers get no failure signal.
 */
package com.ralledor.compression;

import java.io.File;

/**
 * Permite compactação e descompactação de arquivos via linha de comando
 */

 
public class Main {
    
    /**
     * Usage text that is appended to the argument-count error message.
     */
    private static final String HELPER_MSG = "Fornecedor Exemplo, 2011\n"
                +"<contato@fornecedor.example>\n"
                +"\n"
                +"SINTAXE: \n"
                + "para compactar:    easgz -c <nome_arquivo> [<diretorio_destino>]\n"
                + "para descompactar: easgz -d <nome_do_arquivo_gz> [<diretorio_destino>]\n"
                +"\n"
                + "Os parametros entre colchetes sao opcionais.\n"
                +"\n" ;
    
    public static void main(String[] args) {

        try {
            
            // Two or three arguments are accepted: the option, the source path, and an optional
            // destination directory that is null when it is absent.
            if (args.length > 3 || args.length < 2) {
                throw new IllegalArgumentException("Número de argumentos inválido.\n"+ HELPER_MSG);
            }
            
            final String option = args[0];
            final File sourceFile = new File(args[1]);
            final File targetFile = args.length>=3?new File(args[2]):null;

            final CompressionHandler compressionTool = new GZipHandler();
            
            File result;
            
            if("-c".equals(option)){
                result = compressionTool.compress(new File[]{sourceFile}, targetFile);
            }else if("-d".equals(option)){
                // GZipHandler returns a one-element array on success, so index 0 is the
                // decompressed file.
                result = compressionTool.uncompress(sourceFile, targetFile)[0];
            }else{
                throw new IllegalArgumentException("Argumento Incorreto.");
            }
            
            System.out.println("Arquivo gerado com sucesso: '" + result.getAbsolutePath() + "'.");

        } catch (Exception e) {
            System.out.println("ERRO: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void compactar(String sourceFile,String targetFile) {

        try {
            
            final File fileToCompact = new File(sourceFile);
            // An empty string maps to null, so compress uses the source's own directory. A null
            // string passes the check, and new File(null) then throws a NullPointerException,
            // which the catch prints.
            final File dirToPutZip = !"".equals(targetFile)?new File(targetFile):null;

            final CompressionHandler compressionTool = new GZipHandler();
            
            // The returned file is discarded.
            compressionTool.compress(new File[]{fileToCompact}, dirToPutZip);
            
        } catch (Exception e) {
            System.out.println("ERRO: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void descompactar(String compressedFilePath,String destinationDirectoryPath) {

        try {
            
            File fileToDecompact = new File(compressedFilePath);
            // An empty path becomes null, which uncompress resolves against the working directory.
            File dirToPutFile = !"".equals(destinationDirectoryPath)?new File(destinationDirectoryPath):null;

            final CompressionHandler compressionTool = new GZipHandler();
            
            compressionTool.uncompress(fileToDecompact, dirToPutFile);
            
        } catch (Exception e) {
            System.out.println("ERRO: " + e.getMessage());
            e.printStackTrace();
        }
    }
   
    
}
