package com.talnorix.cloudpipes;

public final class R {
    public static final class anim {
        public static final int ahqa_disappear=0x7f040000;
        public static final int ahqa_grow_from_bottom=0x7f040001;
        public static final int ahqa_grow_from_bottomleft_to_topright=0x7f040002;
        public static final int ahqa_grow_from_bottomright_to_topleft=0x7f040003;
        public static final int ahqa_grow_from_top=0x7f040004;
        public static final int ahqa_grow_from_topleft_to_bottomright=0x7f040005;
        public static final int ahqa_grow_from_topright_to_bottomleft=0x7f040006;
        public static final int ahqa_pump_bottom=0x7f040007;
        public static final int ahqa_pump_top=0x7f040008;
        public static final int ahqa_rail=0x7f040009;
        public static final int ahqa_shrink_from_bottom=0x7f04000a;
        public static final int ahqa_shrink_from_bottomleft_to_topright=0x7f04000b;
        public static final int ahqa_shrink_from_bottomright_to_topleft=0x7f04000c;
        public static final int ahqa_shrink_from_top=0x7f04000d;
        public static final int ahqa_shrink_from_topleft_to_bottomright=0x7f04000e;
        public static final int ahqa_shrink_from_topright_to_bottomleft=0x7f04000f;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int actionbar_background_dropdown_end=0x7f050006;
        public static final int actionbar_background_dropdown_start=0x7f050005;
        public static final int actionbar_background_end=0x7f050004;
        public static final int actionbar_background_item_pressed_end=0x7f050008;
        public static final int actionbar_background_item_pressed_start=0x7f050007;
        public static final int actionbar_background_start=0x7f050003;
        public static final int actionbar_divider=0x7f050000;
        public static final int actionbar_subtitle=0x7f050002;
        public static final int actionbar_tab_bar_background=0x7f050009;
        public static final int actionbar_title=0x7f050001;
    }
    public static final class dimen {

        public static final int actionbar_height=0x7f060000;
        public static final int actionbar_item_height=0x7f060001;
        public static final int actionbar_item_width=0x7f060002;
    }
    public static final class drawable {
        public static final int ahab_back_indicator=0x7f020000;
        public static final int ahab_background=0x7f020001;
        public static final int ahab_background_dropdown=0x7f020002;
        public static final int ahab_btn=0x7f020003;
        public static final int ahab_btn_normal=0x7f020004;
        public static final int ahab_btn_pressed=0x7f020005;
        public static final int ahab_list_indicator=0x7f020006;
        public static final int ahab_list_item_background=0x7f020007;
        public static final int ahab_tab_focus=0x7f020008;
        public static final int ahab_tab_indicator=0x7f020009;
        public static final int ahab_tab_press=0x7f02000a;
        public static final int ahab_tab_selected=0x7f02000b;
        public static final int ahab_tab_unselected=0x7f02000c;
        public static final int ahab_tab_unselected_press=0x7f02000d;
        public static final int cloudpipes_down48=0x7f02000e;
        public static final int cloudpipes_up48=0x7f02000f;
        public static final int d1=0x7f020010;
        public static final int d2=0x7f020011;
        public static final int d3=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int icon32=0x7f020014;
        public static final int ics_action_item_btn=0x7f020015;
        public static final int ics_action_item_selected=0x7f020016;
        public static final int ics_menu_separator=0x7f020017;
        public static final int ics_popup=0x7f020018;
        public static final int progress=0x7f020019;
        public static final int tabenabled=0x7f02001a;
        public static final int tabpressed=0x7f02001b;
        public static final int tabselected=0x7f02001c;
    }
    public static final class id {

        public static final int actionbar_actions=0x7f070007;
        public static final int actionbar_background=0x7f070001;
        public static final int actionbar_custom=0x7f07000d;
        public static final int actionbar_dropdown_list_item=0x7f070011;
        public static final int actionbar_home=0x7f070002;
        public static final int actionbar_home_btn=0x7f070006;
        public static final int actionbar_home_is_back=0x7f070005;
        public static final int actionbar_home_logo=0x7f070003;
        public static final int actionbar_home_view=0x7f070004;
        public static final int actionbar_item=0x7f07000f;
        public static final int actionbar_item_home=0x7f070000;
        public static final int actionbar_list=0x7f07000b;
        public static final int actionbar_list_dropdown=0x7f070010;
        public static final int actionbar_list_indicator=0x7f07000c;
        public static final int actionbar_progress=0x7f070008;
        public static final int actionbar_subtitle=0x7f07000a;
        public static final int actionbar_tab_custom=0x7f070014;
        public static final int actionbar_tab_icon=0x7f070012;
        public static final int actionbar_tab_text=0x7f070013;
        public static final int actionbar_tabs=0x7f07000e;
        public static final int actionbar_title=0x7f070009;
        public static final int iv_icon=0x7f070015;
        public static final int iv_separator=0x7f070019;
        public static final int scroller=0x7f070017;
        public static final int tracks=0x7f070018;
        public static final int tv_title=0x7f070016;

    }
    public static final class layout {
        public static final int ahab_actionbar=0x7f030000;
        public static final int ahab_item=0x7f030001;
        public static final int ahab_item_home=0x7f030002;
        public static final int ahab_list_dropdown=0x7f030003;
        public static final int ahab_list_dropdown_item=0x7f030004;
        public static final int ahab_tab=0x7f030005;
        public static final int ahab_title=0x7f030006;
        public static final int ics_action_item_vertical=0x7f030007;
        public static final int ics_popup_vertical=0x7f030008;
        public static final int ics_vert_separator=0x7f030009;
    }
    public static final class string {
        public static final int permissiondesc=0x7f090000;
    }
    public static final class style {
        public static final int Animations=0x7f080000;

        public static final int Animations_PopDownMenu=0x7f080001;

        public static final int Animations_PopDownMenu_Center=0x7f080004;

        public static final int Animations_PopDownMenu_Left=0x7f080002;

        public static final int Animations_PopDownMenu_Reflect=0x7f080005;

        public static final int Animations_PopDownMenu_Right=0x7f080003;

        public static final int Animations_PopUpMenu=0x7f080006;

        public static final int Animations_PopUpMenu_Center=0x7f080009;

        public static final int Animations_PopUpMenu_Left=0x7f080007;

        public static final int Animations_PopUpMenu_Reflect=0x7f08000a;

        public static final int Animations_PopUpMenu_Right=0x7f080008;

        public static final int MyTheme=0x7f08000b;

        public static final int MyThemeNoTitle=0x7f08000c;

        public static final int MyThemeTransparent=0x7f08000d;

    }
}
