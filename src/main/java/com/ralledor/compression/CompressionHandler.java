package com.ralledor.compression;

import java.io.File;

/**
 * Abstração de operações de compactação e descompactação
 */
public interface CompressionHandler {

    /**
     * Compacta um conjunto de arquivos e retorna o arquivo compactado criado
     *
     * @param sourceFiles Fontes de arquivos a serem partactados
     * @param target Diretório onde o arquivo compactado deve ser criado. Caso seja
     * vazio o arquivo será criado no mesmo diretório do primeiro arquivo da
     * coleção de arquivos fontes
     * @return Referencia ao arquivo criado
     */
    File compress(File[] sourceFiles, File target) throws CompressionException;

    /**
     * Descompacta o conteúdo de um arquivo compactado em um diretório.
     *
     * @param sourceFile Arquivo compactado a ser descompactado
     * @param targetDir Diretório onde os arquivos serão descompactados
     * @return Referencia aos arquivos criados
     */
    File[] uncompress(File sourceFile, File targetDir) throws CompressionException;

    /**
     * Retorna a extensão dos arquivos compactados para esta implementação. Esta
     * deve começar com um ponto '.'
     */
    String getFilenameExtension();
}
