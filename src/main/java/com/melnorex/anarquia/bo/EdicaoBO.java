/*
 * Holds one edition: its title, file prefix, page count, DataPublicacao string, local page paths,
 * a new flag, and a count and array of BoxHQ. The fields are public; the fragments replace paginas
 * and isNew after loading. It is Serializable so it can travel as an Intent extra.
 */
package com.melnorex.anarquia.bo;

import java.io.Serializable;
import java.util.List;

public class EdicaoBO implements Serializable{

    public String Titulo;
    public String Prefixo;
    public int QuantidadePaginas;
    public String DataPublicacao;
    public List<String> paginas;
    public boolean isNew;
    public int QuantidadeQuadrinhos;
    public BoxHQ[] CoordenadasQuadrinhos;

    public EdicaoBO(){}

    public EdicaoBO(String titulo, String prefixo, int quantidadePaginas, String dataPublicacao, List<String> paginas, boolean isNew, int QuantidadeQuadrinhos, BoxHQ[] CoordenadasQuadrinhos) {
        this.Titulo = titulo;
        this.Prefixo = prefixo;
        this.QuantidadePaginas = quantidadePaginas;
        this.DataPublicacao = dataPublicacao;
        this.paginas = paginas;
        this.isNew = isNew;
        this.QuantidadeQuadrinhos = QuantidadeQuadrinhos;
        this.CoordenadasQuadrinhos = CoordenadasQuadrinhos;
    }

    @Override
    public String toString() {
        return Titulo;
    }
}
