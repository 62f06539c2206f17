// Shared by every effect program.
vec4 effectsColor(vec4 color)
{
    return color;
}
