/*
 * Supplies the help panel shown for each guild-menu tab: title maps a tab key to its heading,
 * lines builds that tab's paragraphs, and draw word-wraps them and lays them out inside a
 * rectangle. Several tabs fill in live figures such as costs, limits, interest rates, perk levels
 * and ranking points from ClientFactionCache.snapshot. That snapshot is dereferenced only for
 * those tabs, so it must be loaded before one of them is shown. A paragraph that starts with '#'
 * travels through draw unwrapped and is painted as a highlighted heading without the marker.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.client.ClientFactionCache;

import net.minecraft.client.gui.Gui;

/** Textos explicando cada tela para o jogador. Ensino sem ninguem precisar contar. */
final class GuildHelp {

    /** Caractere de código de formatação (cor) do texto. */
    private static final char C = '§';

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private GuildHelp() {
    }

    /** Título legível de cada aba. */
    static String title(String tab) {
        // Keys are compared case-sensitively. Any key not listed, including null, falls through to
        // the last line and is returned unchanged as its own title.
        if ("HOME".equals(tab)) return "INICIO DA GUILDA";
        if ("TREASURY".equals(tab)) return "COFRE DA GUILDA";
        if ("PERKS".equals(tab)) return "MELHORIAS";
        if ("STATS".equals(tab)) return "ESTATISTICAS";
        if ("MEMBERS".equals(tab)) return "MEMBROS";
        if ("APPLICATIONS".equals(tab)) return "PEDIDOS DE ENTRADA";
        if ("CHAT".equals(tab)) return "CHAT DA GUILDA";
        if ("MISSIONS".equals(tab)) return "MISSOES";
        if ("ACHIEVEMENTS".equals(tab)) return "CONQUISTAS";
        if ("EVENTS".equals(tab)) return "EVENTOS";
        if ("SHOP".equals(tab)) return "LOJA DE GUERRA";
        if ("TOP".equals(tab)) return "RANKING";
        if ("BROWSE".equals(tab)) return "LISTA DE GUILDAS";
        if ("INVITES".equals(tab)) return "CONVITES";
        if ("CREATE".equals(tab)) return "CRIAR GUILDA";
        if ("WAR".equals(tab)) return "GUERRA DE GUILDAS";
        return tab;
    }

    /** Linhas do texto. Linha que começa com # vira TÍTULO destacado.
     *  Os valores (custos, bônus) vêm do snapshot em cache da guilda. */
    static java.util.List<String> lines(String tab) {
        // Read once per call, so a tab's text reflects the snapshot as it is at that moment. It is
        // only dereferenced inside the tabs that show numbers.
        com.ixvitor.nationfaction.service.FactionService.Snapshot s = ClientFactionCache.snapshot;
        // Drops trailing zeros up to two decimals, so 2.0 prints as 2 and 0.25 as 0.25. It uses
        // the default locale's decimal separator.
        java.text.DecimalFormat an = new java.text.DecimalFormat("0.##");
        // An unknown tab matches no branch and gets this list back empty, so draw paints only the
        // header strip.
        java.util.List<String> l = new java.util.ArrayList<String>();

        if ("HOME".equals(tab)) {
            l.add("#O QUE E UMA GUILDA");
            l.add("Uma guilda e um grupo de jogadores. Juntos voces sobem a guilda de nivel, lutam guerras contra outras guildas e ganham premios toda semana.");
            l.add("#COMO A GUILDA SOBE DE NIVEL");
            // Both parentheses close in every branch. moneyPerXp 1000000 with tpPerXp 5 gives "
            // ($1kk = 1 XP, 5 TP = 1 XP).", with tpPerXp 0 gives " ($1kk = 1 XP).", and moneyPerXp
            // 0 drops the rate and leaves just ".".
            l.add("A guilda ganha XP quando alguem coloca dinheiro ou TP no COFRE"
                + (s.moneyPerXp > 0
                    ? " ($" + money(s.moneyPerXp) + " = 1 XP"
                        + (s.tpPerXp > 0 ? ", " + s.tpPerXp + " TP = 1 XP)." : ").")
                    : "."));
            l.add("A barra laranja embaixo de Status mostra quanto falta para o proximo nivel. Nivel maior faz o cofre render mais.");
            l.add("#GERENCIAMENTO (so lider e co-lider)");
            l.add("§eConvidar:§f digite o nick do jogador no campo e clique em Convidar. Ele aceita na aba CONVITES dele.");
            l.add("§eImagem:§f cole o link de uma imagem (ex.: imgur) e clique em Salvar imagem.");
            l.add("§eDescricao:§f escreva o lema ou a historia da guilda e clique em Salvar lore.");
            l.add("#BOTOES DE BAIXO");
            l.add("§eUpgrade:§f aumenta as vagas da guilda. Paga pelo cofre; se o cofre nao tiver, sai do seu dinheiro.");
            l.add("§eAbrir/Fechar guilda:§f aberta = qualquer jogador pode pedir para entrar.");
            l.add("§eSair:§f voce sai da guilda.  §cDissolver§f (so lider): apaga a guilda para sempre.");
        } else if ("TREASURY".equals(tab)) {
            l.add("#O QUE E O COFRE");
            l.add("O cofre guarda o dinheiro e o TP da guilda inteira. Todo mundo pode colocar e tirar.");
            l.add("#COMO COLOCAR (DEPOSITAR)");
            l.add("1. Digite o valor no campo da esquerda (ex.: 1000000).  2. Clique em §eDepositar§f. O dinheiro sai da sua conta e vai para o cofre.");
            l.add("Depositar da XP para a guilda subir de nivel e conta nas missoes de deposito.");
            l.add("#COMO TIRAR (RETIRAR)");
            l.add("1. Digite o valor.  2. Clique em §eRetirar§f. O dinheiro sai do cofre e vai para voce.");
            // Exempt players see no rules. For everyone else, a negative daily remainder means
            // unlimited. The money branch formats with money(), so 2500000 left reads "$2.5kk",
            // and the TP amount also goes through money() without a dollar sign.
            String lim = s.vaultExempt ? "Voce e o lider: sem limite."
                : "Precisa estar ha " + s.vaultMinDays + " dia(s) na guilda. Limite por dia: "
                    + (s.vaultMoneyLeft < 0 ? "dinheiro sem limite" : "$" + money(s.vaultMoneyLeft) + " (o que ainda sobra hoje)")
                    + " e "
                    + (s.vaultTpLeft < 0 ? "TP sem limite" : money(s.vaultTpLeft) + " TP") + ".";
            l.add("§eRegras do saque:§f " + lim + " Sacar tira o XP que o deposito tinha dado.");
            l.add("#TP");
            l.add("Mesma coisa com TP: digite a quantidade e clique em §eContribuir TP§f (colocar) ou §eRetirar TP§f (tirar).");
            l.add("#RENDIMENTO (O COFRE RENDE SOZINHO)");
            // Percentages come straight from the snapshot, for example base 1 and per-level 0.5
            // read "1% (+0.5% por nivel)". The interval is printed as a whole number of minutes.
            l.add("O dinheiro parado no cofre rende " + an.format(s.baseInterestPercent)
                + "% (+" + an.format(s.interestPerLevelPercent) + "% por nivel) a cada "
                + s.interestIntervalMinutes + " minutos, desde que pelo menos 1 membro esteja online.");
            l.add("Dinheiro que acabou de entrar fica \"em espera\" e comeca a render no ciclo seguinte. A melhoria Cofre Rentavel aumenta o rendimento.");
        } else if ("PERKS".equals(tab)) {
            l.add("#O QUE SAO MELHORIAS");
            l.add("Bonus PERMANENTES para a guilda inteira. Compra uma vez e vale para sempre para todos os membros.");
            l.add("#COMO COMPRAR");
            l.add("So lider e co-lider. Clique no botao com o preco da melhoria. Paga pelo cofre; se o cofre nao tiver o valor, sai do dinheiro de quem clicou.");
            l.add("Cada melhoria tem 3 niveis. O nivel novo SUBSTITUI o anterior (ex.: nivel 2 = o bonus do nivel 2, nao soma com o 1).");
            l.add("#O QUE CADA UMA FAZ");
            // One line per perk in snapshot order. A level of 0 or below reads "nao comprada",
            // anything higher prints its number.
            for (com.ixvitor.nationfaction.service.FactionService.PerkView v : s.perks) {
                l.add("§e" + v.name + ":§f " + v.description
                    + " Agora: " + (v.level > 0 ? "nivel " + v.level : "nao comprada") + ".");
            }
            l.add("#VAGAS");
            l.add("§eAumentar vagas:§f deixa entrar mais membros na guilda (ate 10).");
        } else if ("STATS".equals(tab)) {
            l.add("#O QUE MOSTRA");
            l.add("Como a guilda foi nos ultimos 7 dias.");
            l.add("§eGuerras:§f barra §averde§f = vitorias, barra §cvermelha§f = derrotas, de cada dia.");
            l.add("§eCofre:§f barra §averde§f = dinheiro que entrou, §cvermelha§f = dinheiro que saiu.");
            l.add("Passe o mouse em cima de um dia para ver os numeros certinhos (inclui TP e missoes).");
            l.add("§eQuem mais contribuiu:§f os 3 membros que mais colocaram dinheiro e TP no cofre desde que entraram.");
        } else if ("MEMBERS".equals(tab)) {
            l.add("#A LISTA");
            l.add("Mostra cada membro, o cargo, se esta online, quando foi visto pela ultima vez e quanto ja contribuiu (cofre, TP, chat).");
            l.add("#CARGOS (do maior para o menor)");
            l.add("§6Lider§f > §eCo-lider§f > §6Oficial§f > Membro. Cada cargo so mexe em quem esta abaixo dele.");
            l.add("#COMO PROMOVER, REBAIXAR OU EXPULSAR");
            l.add("Clique com o botao §eDIREITO§f do mouse em cima do membro. Aparecem os botoes Promover, Rebaixar e Expulsar.");
        } else if ("APPLICATIONS".equals(tab)) {
            l.add("#PEDIDOS DE ENTRADA");
            l.add("Quando a guilda esta ABERTA, jogadores sem guilda podem pedir para entrar. Os pedidos aparecem aqui.");
            l.add("Clique em §aAceitar§f para colocar o jogador na guilda ou §cRecusar§f para negar. So oficial para cima.");
        } else if ("CHAT".equals(tab)) {
            l.add("#CHAT DA GUILDA");
            l.add("Conversa que so os membros da guilda veem. Digite embaixo e aperte ENTER ou clique em Enviar.");
            l.add("Atalho fora do menu: §e/g sua mensagem§f.");
            l.add("Use a rodinha do mouse para ver mensagens antigas. O lider pode limpar o chat.");
        } else if ("MISSIONS".equals(tab)) {
            l.add("#COMO FUNCIONA");
            l.add("Todo dia as 00:00 aparecem 3 missoes DIARIAS novas e toda segunda 3 missoes SEMANAIS. Sao as mesmas para todas as guildas.");
            l.add("A guilda faz JUNTA: o que qualquer membro fizer conta para a guilda toda.");
            l.add("#O QUE VOCE GANHA");
            l.add("Quando a missao completa, §eTODOS os membros§f ganham o XP do passe mostrado (quem estiver offline recebe quando entrar). As semanais tambem dao moedas de guerra.");
            // Uses the same snapshot point values as the TOP tab, so both texts stay consistent.
            l.add("Cada missao tambem da pontos no ranking da semana: +" + s.pointsDaily
                + " por diaria e +" + s.pointsWeekly + " por semanal.");
            l.add("#TIPOS DE MISSAO");
            l.add("§eVencer/disputar guerras:§f lute guerras contra outras guildas (aba GUERRA).");
            l.add("§eDepositar $ / TP:§f coloque dinheiro ou TP no cofre. §cSacar desconta§f do progresso.");
            l.add("§eMensagens no chat, compras na loja:§f use o chat da guilda / compre na LOJA.");
            l.add("§eMembros, online juntos, nivel, recrutar:§f ter X membros, X online ao mesmo tempo, chegar ao nivel X, membros novos entrando.");
        } else if ("ACHIEVEMENTS".equals(tab)) {
            l.add("#O QUE SAO CONQUISTAS");
            l.add("Marcos que a guilda completa UMA vez e ficam para SEMPRE. Ex.: 10 vitorias em guerra, 5 membros, nivel 5.");
            l.add("#O QUE DAO");
            l.add("Um titulo e bonus para TODOS os membros: mais TP, mais dinheiro e mais moedas de guerra.");
            l.add("Os bonus de todas as conquistas §eSOMAM§f. E somam com o seu §eRebirth§f: Rebirth II (+0.5x) + conquistas (+0.3x) = +0.8x de TP.");
            // Each bonus is formatted with the "0.##" pattern above, so a bonus of 0.3 shows as
            // "+0.3x TP".
            l.add("Hoje a sua guilda da: §b+" + an.format(s.guildTpBonus) + "x TP§f, "
                + "§a+" + an.format(s.guildMoneyBonus) + "x dinheiro§f, "
                + "§e+" + an.format(s.guildCoinBonus) + "% moedas§f.");
            l.add("A barra de cada conquista mostra quanto falta.");
        } else if ("EVENTS".equals(tab)) {
            l.add("#O QUE SAO EVENTOS");
            l.add("Bonus que ligam SOZINHOS em dias e horarios fixos. Voce nao precisa ativar nada: e so jogar no horario.");
            l.add("Quando um evento comeca aparece um aviso na tela e no chat. O cartao de cada evento mostra quando ele comeca ou termina.");
            l.add("Leia o \"Como participar\" de cada cartao para saber o que fazer.");
        } else if ("SHOP".equals(tab)) {
            l.add("#MOEDAS DE GUERRA");
            l.add("A loja vende com MOEDAS DE GUERRA (nao e dinheiro normal). Cada jogador tem as suas.");
            // Joins the snapshot's war-coin table with ", " between entries. An empty table leaves
            // the parenthesis with nothing after the colon.
            StringBuilder moedas = new StringBuilder();
            for (String line : s.warCoinTable) {
                if (moedas.length() > 0) moedas.append(", ");
                moedas.append(line);
            }
            l.add("§eComo ganhar:§f vencer guerras (cada vencedor ganha: " + moedas + "), missoes semanais e premios do ranking.");
            l.add("#COMO COMPRAR");
            l.add("1. Clique em §eCOMPRAR§f no item.  2. Confira o preco e clique em §aConfirmar§f. O item e entregue na hora.");
            l.add("Passe o mouse no item para ler a descricao. Alguns itens tem limite de compras por jogador.");
            l.add("A melhoria Mercador da Guilda da desconto nos precos.");
            l.add("Ver suas moedas fora do menu: §e/moedasguerra");
        } else if ("TOP".equals(tab)) {
            l.add("#ABA SEMANA (o principal)");
            // All four ranking point values are read from the snapshot rather than written into
            // the text.
            l.add("A guilda ganha pontos: +" + s.pointsWin + " por vitoria em guerra, +" + s.pointsPlay
                + " por guerra disputada, +" + s.pointsDaily + " por missao diaria, +" + s.pointsWeekly + " por missao semanal.");
            l.add("Toda segunda 00:00 o ranking fecha: o top 3 ganha o premio (todos os membros recebem) e os pontos zeram.");
            l.add("#OUTRAS ABAS");
            l.add("Patrimonio, Vitorias, TP acumulado e Membros tambem premiam o top 3 toda segunda.");
            l.add("§e1 premio por guilda por semana:§f se a guilda ja ganhou num ranking, a vaga dela nos outros passa para a proxima guilda.");
            l.add("Os cartoes da direita mostram quem levaria o premio AGORA e o que ganha.");
        } else if ("BROWSE".equals(tab)) {
            l.add("#LISTA DE GUILDAS");
            l.add("Todas as guildas do servidor. Use a busca para achar pelo nome ou tag e o filtro para ver so as abertas ou com vaga.");
            l.add("§eSolicitar entrada:§f se voce nao tem guilda, peca para entrar numa guilda ABERTA. O lider aceita na aba PEDIDOS.");
            l.add("§eDesafiar:§f se voce tem guilda, abre a tela de guerra contra aquela guilda.");
        } else if ("INVITES".equals(tab)) {
            l.add("#CONVITES");
            l.add("Quando uma guilda te convida, o convite aparece aqui. Clique em §aAceitar§f para entrar ou §cRecusar§f.");
        } else if ("CREATE".equals(tab)) {
            l.add("#COMO CRIAR SUA GUILDA");
            l.add("1. Nome da guilda.  2. TAG (sigla curta) e clique em COR para escolher a cor da tag.  3. Link de imagem (opcional).  4. Descricao.");
            l.add("5. Clique em §eCRIAR GUILDA§f. O custo aparece embaixo do formulario.");
        } else if ("WAR".equals(tab)) {
            l.add("#COMO DESAFIAR");
            l.add("1. Aba GUILDAS: escolha a guilda e clique em SELECIONAR.  2. Escolha o tamanho (1v1 a 4v4), DINHEIRO ou TP, LUTA UNICA ou MELHOR DE 3, e digite a aposta.");
            l.add("3. O lider clica em ENVIAR DESAFIO. A aposta sai do cofre e fica guardada ate a guerra acabar.");
            l.add("#FILA (sem precisar escolher adversario)");
            l.add("Aba FILA: escolha tamanho, moeda, formato e aposta e clique em ENTRAR NA FILA. Quando outra guilda entrar com a mesma combinacao, a guerra comeca sozinha. Sem adversario em 30 min, a aposta volta.");
            l.add("#PREPARACAO E LUTA");
            l.add("Aba EQUIPE: os membros pedem vaga, o lider aceita e todos clicam em ESTOU PRONTO. Todo mundo e levado para a arena.");
            l.add("Quem morrer ou sair da arena esta fora. O time que sobrar vence e leva as duas apostas, moedas de guerra e pontos no ranking.");
            l.add("§eMelhor de 3:§f quem vencer 2 rodadas leva. Entre as rodadas todos voltam vivos para a arena.");
        }
        return l;
    }

    /** Formata números grandes no padrão do jogo (1000000 -> 1kk). */
    private static String money(double v) {
        // Checks run from largest unit down, so each value gets the biggest suffix it reaches. For
        // example 1500000 becomes "1.5kk", 2000 becomes "2k", and 999 becomes "999".
        if (v >= 1e9) return trim(v / 1e9) + "b";
        if (v >= 1e6) return trim(v / 1e6) + "kk";
        if (v >= 1e3) return trim(v / 1e3) + "k";
        // Below 1000 the cast truncates toward zero, so 999.9 prints as "999".
        return String.valueOf((long) v);
    }

    private static String trim(double v) {
        // Truncates to one decimal rather than rounding, so 1.999999 becomes 19/10, then "1.9".
        // Locale.US keeps the separator a dot, which the ".0" check below relies on.
        String s = String.format(java.util.Locale.US, "%.1f", Math.floor(v * 10.0) / 10.0);
        // Removes a whole-number ".0", so 2.0 prints as "2" while 1.5 stays "1.5".
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** Desenha o painel de ajuda no retângulo (x, y) até (x2, y2). */
    static void draw(ScaledGui sgui, net.minecraft.client.gui.FontRenderer fr, String tab,
                     int x, int y, int x2, int y2) {
        int w = x2 - x;
        int h = y2 - y;
        // Fills the whole rectangle first. The border, header strip and text are all drawn on top
        // of it.
        Gui.func_73734_a(x, y, x2, y2, 0xF0140800);
        CrowStyle.border(x, y, w, h, CrowStyle.ACCENT);
        // Header strip inset one pixel from the border and 14 pixels tall; the title and close
        // hint sit at y + 4 inside it.
        Gui.func_73734_a(x + 1, y + 1, x2 - 1, y + 15, CrowStyle.PANEL_ALT);
        fr.func_78261_a("COMO FUNCIONA: " + GuildHelp.title(tab), x + 6, y + 4, CrowStyle.HEADING);
        String fechar = "clique em FECHAR AJUDA no topo para voltar";
        // Right-aligned by subtracting the measured text width from the right edge, which leaves a
        // 6-pixel margin.
        fr.func_78276_b(fechar, x2 - 6 - fr.func_78256_a(fechar), y + 4, CrowStyle.MUTED);

        java.util.List<String> src = lines(tab);
        // Two columns only when the panel is at least 520 wide. For example w = 600 gives colW =
        // (600 - 24) / 2 = 288, while w = 400 gives a single column of 384.
        boolean duas = w >= 520;
        int colW = duas ? (w - 24) / 2 : w - 16;

        java.util.List<String> out = new java.util.ArrayList<String>();
        for (String line : src) {
            // Headings skip wrapping and keep their '#' so the layout loop can still recognise
            // them. A very long heading is therefore never split.
            if (line.startsWith("#")) { out.add(line); continue; }
            // Each paragraph starts white and any '&' codes become real colour codes before
            // wrapping. The result is split into pieces no wider than colW - 6, which leaves room
            // for the 2-pixel text indent.
            for (Object o : fr.func_78271_c(C + "f" + line.replace('&', C), colW - 6)) {
                out.add(String.valueOf(o));
            }
        }

        // Fixed 10-pixel line height; it is used both to count how many lines fit and to advance
        // cy.
        int line = 10;
        // Space below the 20-pixel top offset, minus 2, divided into lines, never less than one.
        // For example h = 300 gives (300 - 22) / 10 = 27 lines per column.
        int maxLines = Math.max(1, (h - 22) / line);
        int col = 0;
        int cx = x + 8;
        int cy = y + 20;
        int drawn = 0;
        for (String s : out) {
            // When a column is full, wrapping moves to the second column if there is one.
            // Otherwise, or once the second column is also full, drawing stops and the remaining
            // lines are not shown.
            if (drawn >= maxLines) {
                if (!duas || col == 1) break;
                col = 1;
                // The second column starts one column width plus an 8-pixel gutter to the right of
                // the first, back at the top offset.
                cx = x + 8 + colW + 8;
                cy = y + 20;
                drawn = 0;
            }
            if (s.startsWith("#")) {
                // A heading gets 2 extra pixels above it unless it is the first line of its
                // column. This gap is not counted in drawn.
                if (drawn > 0) {
                    cy += 2;
                }
                // Dark bar behind the heading, spanning the column width minus 6 and one pixel
                // above to nine below the text baseline position.
                Gui.func_73734_a(cx - 2, cy - 1, cx + colW - 6, cy + 9, 0xFF2A1406);
                fr.func_78276_b(s.substring(1), cx, cy, CrowStyle.HEADING);
            } else {
                // Body text is indented 2 pixels past the heading's left edge; its colours come
                // from the codes added during wrapping.
                fr.func_78276_b(s, cx + 2, cy, CrowStyle.TEXT);
            }
            cy += line;
            drawn++;
        }
    }
}
