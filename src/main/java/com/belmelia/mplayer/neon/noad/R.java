package com.belmelia.mplayer.neon.noad;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        /** 
 grow from bottom animation
 
         */
        public static final int grow_from_bottom=0x7f040001;
        /** 
 grow from bottom left to top right
 
         */
        public static final int grow_from_bottomleft_to_topright=0x7f040002;
        /** 
 grow from bottom right to top left
 
         */
        public static final int grow_from_bottomright_to_topleft=0x7f040003;
        /** 
 grow from top animation
 
         */
        public static final int grow_from_top=0x7f040004;
        /** 
 grow from top left to bottom right
 
         */
        public static final int grow_from_topleft_to_bottomright=0x7f040005;
        /** 
 grow from top right to bottom left
 
         */
        public static final int grow_from_topright_to_bottomleft=0x7f040006;
        public static final int pump_bottom=0x7f040007;
        public static final int pump_top=0x7f040008;
        public static final int rail=0x7f040009;
        /** 
 shrink from bottom animation
 
         */
        public static final int shrink_from_bottom=0x7f04000a;
        /** 
 shrink from bottom left to top right
 
         */
        public static final int shrink_from_bottomleft_to_topright=0x7f04000b;
        /** 
 shrink from bottom right to top left
 
         */
        public static final int shrink_from_bottomright_to_topleft=0x7f04000c;
        /** 
 shrink from top animation
 
         */
        public static final int shrink_from_top=0x7f04000d;
        /** 
 shrink from top left to bottom right
 
         */
        public static final int shrink_from_topleft_to_bottomright=0x7f04000e;
        /** 
 shrink from top right to bottom left
 
         */
        public static final int shrink_from_topright_to_bottomleft=0x7f04000f;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f050000;
        public static final int text_color=0x7f050001;
        public static final int sep=0x7f050002;
        public static final int press=0x7f050003;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int addfile=0x7f020002;
        public static final int addlist=0x7f020003;
        public static final int arrow_down=0x7f020004;
        public static final int arrow_up=0x7f020005;
        public static final int audio=0x7f020006;
        public static final int avplay=0x7f020007;
        public static final int back=0x7f020008;
        public static final int bround=0x7f020009;
        public static final int btrans=0x7f02000a;
        public static final int circle=0x7f02000b;
        public static final int circlex=0x7f02000c;
        public static final int circley=0x7f02000d;
        public static final int delete=0x7f02000e;
        public static final int edit=0x7f02000f;
        public static final int fold1=0x7f020010;
        public static final int folder=0x7f020011;
        public static final int folder1=0x7f020012;
        public static final int folder32=0x7f020013;
        public static final int ic_seekbar_thumb=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int info=0x7f020016;
        public static final int list=0x7f020017;
        public static final int menu=0x7f020018;
        public static final int movie=0x7f020019;
        public static final int next=0x7f02001a;
        public static final int nnext=0x7f02001b;
        public static final int npause=0x7f02001c;
        public static final int nprev=0x7f02001d;
        public static final int nrepeat=0x7f02001e;
        public static final int nshuffle=0x7f02001f;
        public static final int nstop=0x7f020020;
        public static final int playblack=0x7f020021;
        public static final int plist=0x7f020022;
        public static final int po_seekbar=0x7f020023;
        public static final int popup=0x7f020024;
        public static final int prev=0x7f020025;
        public static final int repeat=0x7f020026;
        public static final int round=0x7f020027;
        public static final int rounded=0x7f020028;
        public static final int search2=0x7f020029;
        public static final int seek=0x7f02002a;
        public static final int seek_background=0x7f02002b;
        public static final int seek_progress=0x7f02002c;
        public static final int seek_sec_progress=0x7f02002d;
        public static final int shuffle=0x7f02002e;
        public static final int trans=0x7f02002f;
        public static final int tround=0x7f020030;
        public static final int volume=0x7f020031;
        public static final int wtrans=0x7f020032;
        public static final int youtube1=0x7f020033;
        public static final int yt=0x7f020034;
    }
    public static final class id {
        public static final int CheckBox01=0x7f080048;
        public static final int CheckBox02=0x7f080049;
        public static final int CheckBox04=0x7f08004a;
        public static final int CheckBox05=0x7f08004b;
        public static final int PhoneVideoList=0x7f08002d;
        public static final int PlasmaView=0x7f08004d;
        public static final int arrow_down=0x7f080047;
        public static final int arrow_up=0x7f080046;
        public static final int b_fs_editor=0x7f080031;
        public static final int b_pl_add=0x7f08003f;
        public static final int b_pl_info=0x7f080007;
        public static final int b_pl_play=0x7f080008;
        public static final int b_play_new=0x7f08003a;
        public static final int b_playedit_add=0x7f080041;
        public static final int back=0x7f080029;
        public static final int badd_url=0x7f080039;
        public static final int bcancel=0x7f080037;
        public static final int bcapture_cancel=0x7f08000b;
        public static final int bcapture_ok=0x7f08000c;
        public static final int bclear=0x7f080038;
        public static final int bedit_cancel=0x7f080012;
        public static final int bedit_ok=0x7f080013;
        public static final int bplay_add=0x7f080004;
        public static final int bsettings=0x7f08005d;
        public static final int btn1=0x7f080033;
        public static final int btn2=0x7f080034;
        public static final int btn3=0x7f080035;
        public static final int cedit=0x7f080011;
        public static final int cpreamp=0x7f080032;
        public static final int ecapture1=0x7f08000a;
        public static final int emovie1=0x7f08000e;
        public static final int emovie2=0x7f08000f;
        public static final int emovie3=0x7f080010;
        public static final int eqc1=0x7f080015;
        public static final int eqc10=0x7f080027;
        public static final int eqc2=0x7f080017;
        public static final int eqc3=0x7f080019;
        public static final int eqc4=0x7f08001b;
        public static final int eqc5=0x7f08001d;
        public static final int eqc6=0x7f08001f;
        public static final int eqc7=0x7f080021;
        public static final int eqc8=0x7f080023;
        public static final int eqc9=0x7f080025;
        public static final int eqs1=0x7f080016;
        public static final int eqs10=0x7f080028;
        public static final int eqs2=0x7f080018;
        public static final int eqs3=0x7f08001a;
        public static final int eqs4=0x7f08001c;
        public static final int eqs5=0x7f08001e;
        public static final int eqs6=0x7f080020;
        public static final int eqs7=0x7f080022;
        public static final int eqs8=0x7f080024;
        public static final int eqs9=0x7f080026;
        public static final int etext1=0x7f08000d;
        public static final int f_text1=0x7f08002e;
        public static final int fs_img=0x7f08002f;
        public static final int fs_text1=0x7f080030;
        public static final int icon=0x7f080005;
        public static final int iv_icon=0x7f080000;
        public static final int lview=0x7f08004f;
        public static final int next=0x7f080059;
        public static final int osb_bfolder=0x7f08005e;
        public static final int osb_bplaylist=0x7f08005c;
        public static final int pe_tv1=0x7f080040;
        public static final int pl_img=0x7f08003c;
        public static final int pl_text1=0x7f08003d;
        public static final int pl_text2=0x7f08003e;
        public static final int play=0x7f080058;
        public static final int play_cancel=0x7f080003;
        public static final int play_name=0x7f080002;
        public static final int playlist_listview=0x7f08003b;
        public static final int playlistedit_listview=0x7f080042;
        public static final int prev=0x7f080057;
        public static final int progress=0x7f08002c;
        public static final int pview=0x7f080043;
        public static final int repeat=0x7f08005a;
        public static final int repeat_text=0x7f08005b;
        public static final int sbutton=0x7f08004c;
        public static final int scrollView1=0x7f080014;
        public static final int scroller=0x7f080044;
        public static final int search=0x7f08002b;
        public static final int seekbar_font=0x7f080050;
        public static final int shuffle=0x7f080055;
        public static final int shuffle_text=0x7f080056;
        public static final int ss_view=0x7f080009;
        public static final int status=0x7f08004e;
        public static final int status_top=0x7f080052;
        public static final int stop=0x7f080054;
        public static final int text1=0x7f080006;
        public static final int timebar1=0x7f080051;
        public static final int timebar2=0x7f080053;
        public static final int top_text=0x7f08002a;
        public static final int tracks=0x7f080045;
        public static final int tv_title=0x7f080001;
        public static final int url_url=0x7f080036;
        public static final int webview=0x7f080062;
        public static final int youtube_next=0x7f080061;
        public static final int youtube_prev=0x7f080060;
        public static final int youtube_search_text=0x7f08005f;
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f030000;
        public static final int action_item_vertical=0x7f030001;
        public static final int addplay=0x7f030002;
        public static final int browseritem=0x7f030003;
        public static final int browseritem_folder=0x7f030004;
        public static final int capture=0x7f030005;
        public static final int edit=0x7f030006;
        public static final int eq=0x7f030007;
        public static final int filebrowser=0x7f030008;
        public static final int filter=0x7f030009;
        public static final int fs_item_peditor=0x7f03000a;
        public static final int gain=0x7f03000b;
        public static final int horiz_separator=0x7f03000c;
        public static final int main=0x7f03000d;
        public static final int openurl=0x7f03000e;
        public static final int playlist=0x7f03000f;
        public static final int playlist_item=0x7f030010;
        public static final int playlisteditor=0x7f030011;
        public static final int popup=0x7f030012;
        public static final int popup_horizontal=0x7f030013;
        public static final int popup_vertical=0x7f030014;
        public static final int setting=0x7f030015;
        public static final int surface=0x7f030016;
        public static final int youtube=0x7f030017;
    }
    public static final class string {
        public static final int Openurl=0x7f060003;
        public static final int about=0x7f060001;
        public static final int add=0x7f060007;
        public static final int list_title=0x7f060006;
        public static final int mplayer=0x7f060000;
        public static final int playlist=0x7f060008;
        public static final int quit=0x7f060005;
        public static final int refresh=0x7f060009;
        public static final int settings=0x7f060002;
        public static final int turl=0x7f060004;
    }
    public static final class style {
        /** 
 animation
 
         */
        public static final int Animations=0x7f070000;
        public static final int Animations_PopDownMenu=0x7f070001;
        public static final int Animations_PopDownMenu_Center=0x7f070002;
        public static final int Animations_PopDownMenu_Left=0x7f070003;
        public static final int Animations_PopDownMenu_Reflect=0x7f070005;
        public static final int Animations_PopDownMenu_Right=0x7f070004;
        public static final int Animations_PopUpMenu=0x7f070006;
        public static final int Animations_PopUpMenu_Center=0x7f070007;
        public static final int Animations_PopUpMenu_Left=0x7f070008;
        public static final int Animations_PopUpMenu_Reflect=0x7f07000a;
        public static final int Animations_PopUpMenu_Right=0x7f070009;
    }
}
